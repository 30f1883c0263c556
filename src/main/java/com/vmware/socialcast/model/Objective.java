package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an objective on Ixlerio
 */
public class Objective {
	protected String id; ///<the id of the objective
	protected String title; ///<the title of the objective
	protected String url; ///<the URL of the objective

	public String getTitle() {
		return title;
	}

	/**
	 * Missing keys become empty strings through optString; invalid JSON is only printed and leaves
	 * all three fields null.
	 */
	public Objective(String objectiveJson) {
		try {
			// parse the JSON
			JSONObject groupJsonObject = new JSONObject(objectiveJson);

			id = groupJsonObject.optString("id");
			title = groupJsonObject.optString("title");
			url = groupJsonObject.optString("url");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
