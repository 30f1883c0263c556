package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Project {
	protected String id; ///< the id of the project
	protected String title; ///< the title of the project
	private String description; ///< the description of the project
	protected String url; ///< the URL of the project

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * id, title and url default to "" when missing, while description stays null without its key;
	 * invalid JSON leaves all four null.
	 */
	public Project(final String projectJson) {

		try {
			// parse the JSON
			JSONObject groupJsonObject = new JSONObject(projectJson);

			id = groupJsonObject.optString("id");
			title = groupJsonObject.optString("title");
			url = groupJsonObject.optString("url");
			if (groupJsonObject.has("description")) description = groupJsonObject.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
