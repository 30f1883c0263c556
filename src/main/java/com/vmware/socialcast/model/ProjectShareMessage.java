package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of a message sharing or completing a project.
 */
public class ProjectShareMessage extends Participant {

	private Project project;

	public Project getProject() {
		return project;
	}

	/**
	 * Leaves project null.
	 */
	public ProjectShareMessage() {

	}

	public ProjectShareMessage(String jsonString) {
		try {
			// parse the JSON
			final JSONObject actorJsonObject = new JSONObject(jsonString);

			// project stays null when the key is missing or the JSON is invalid.
			if (actorJsonObject.has("project")) {
				project = new Project(actorJsonObject.getString("project"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
