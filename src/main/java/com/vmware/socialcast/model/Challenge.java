/*
 * Reads a challenge's title, description and square140 avatar URL from the "challenge" object
 * nested in a JSON string; any missing key, or a missing wrapper, leaves that field null.
 */
package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Challenge extends Participant {
	
	private String title, description, avatarUrl;
	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public Challenge(String params) {
		try {
			JSONObject challengeObject = new JSONObject(params);
			if (challengeObject.has("challenge")){
				JSONObject object = challengeObject.getJSONObject("challenge");
				if (object.has("title"))
					title = object.getString("title");
				// A JSON null reads back as the text "null", so it is skipped and getDescription
				// returns Java null.
				if (object.has("description") && !object.getString("description").equals("null"))
					description = object.getString("description");
				// If avatars lacks square140, getString throws, the exception is printed and
				// avatarUrl stays null.
				if (object.has("avatars"))
					avatarUrl = object.getJSONObject("avatars").getString("square140");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
}
