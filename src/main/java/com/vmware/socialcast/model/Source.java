/*
 * Parses where a message was posted from, accepting either the bare object or one wrapped under a
 * "source" key.
 */
package com.vmware.socialcast.model;

import com.vmware.socialcast.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The source a message was posted from
 */
public class Source implements Marker {
	private String id;
	private String name;
	private String url;

	public Source(final String attachmentJson) {
		try {
			// parse the JSON
			JSONObject sourceJsonObject = new JSONObject(attachmentJson);
			if (sourceJsonObject.has("source")) sourceJsonObject = sourceJsonObject.getJSONObject("source");

			// id and name are required: a missing one throws and is caught, leaving the later
			// fields null; url is read only when JsonUtils.hasValue reports it.
			id = sourceJsonObject.getString("id");
			name = sourceJsonObject.getString("name");
			if (JsonUtils.hasValue(sourceJsonObject, "url"))
				url = sourceJsonObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
