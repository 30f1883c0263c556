/*
 * Builds a thanks entry from JSON: the required badge object supplies the name and description, an
 * optional single recipient and a required recipients array become User2 objects, and an optional
 * in_reference_to value is kept. A JSON error is logged with the raw input and rethrown as
 * WrongObjectTypeException, so callers get an exception rather than a partly filled object.
 * joinRecipientNames turns the parsed recipients into one display string.
 */
package com.vmware.socialcast.model;

import java.util.ArrayList;

import com.vmware.socialcast.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Thanks extends Participant {
	
	protected String name2;
	protected String description;
	protected Group badge;
	protected User2 recipient;
	protected ArrayList<User2> recipients;
	protected String inReferenceTo;
	
	public ArrayList<User2> getRecipients() {
		return recipients;
	}

	public String joinRecipientNames() {
		StringBuffer nameBuffer = new StringBuffer();
		
		// Recipients is null only when the constructor returned early on null, empty or "null"
		// input.
		if (recipients == null)
			return "";
		for (User2 entry : recipients) {
			nameBuffer.append(entry.getName());
			nameBuffer.append(", ");
		}
		// remove last comma.
		int lastComma = nameBuffer.lastIndexOf(",");
		// Cuts at the last comma, which is the trailing separator; e.g. Ann and Bob build "Ann,
		// Bob, ", lastComma is 8, giving "Ann, Bob". An empty list has no comma and returns "".
		String value = lastComma < 0 ? nameBuffer.toString() : nameBuffer.substring(0, lastComma).toString();
		return value;
	}

	public String getName() {
		return name2;
	}

	public String getDescription() {
		return description;
	}

	public Group getBadge() {
		return badge;
	}

	public Thanks(String json) {
		try {
			// Null, empty or "null" input leaves every field null without throwing.
			if (json == null || "null".equals(json) || "".equals(json))
				return;
			JSONObject jsonObject = new JSONObject(json);
			// The badge key is required; if it is absent, getString throws and the constructor
			// ends with WrongObjectTypeException.
			badge= new Group(jsonObject.getString("badge"));
			
			name2 = badge.getName();
			description = badge.getDescription();
			
			// hasValue skips a recipient that is absent, JSON null or the text "null".
			if (hasValue(jsonObject,"recipient")) {
				this.recipient = new User2(jsonObject.getString("recipient"));
			}
			
			// Get array of recipients
			JSONArray arrayRecipients = jsonObject.getJSONArray("recipients");
			recipients = new ArrayList<User2>();
			// The recipients array is required, since getJSONArray throws when it is missing;
			// optString gives each element's JSON text for User2 to parse.
			for (int i = 0; i < arrayRecipients.length(); i++) {
				User2 user = new User2(arrayRecipients.optString(i));
				recipients.add(user);
			}
			
			if (jsonObject.has("in_reference_to")) {
				String newInReferenceTo = jsonObject.getString("in_reference_to");
				// Empty and "null" values leave inReferenceTo null.
				if (newInReferenceTo.length() > 0 && !"null".equals(newInReferenceTo)) {
					inReferenceTo = newInReferenceTo;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// The raw JSON is logged under the tag Message2's simple class name before the
			// exception is wrapped.
			Logger.error(Message2.class.getSimpleName(), json);
			throw new WrongObjectTypeException("ThanksExtension", e);
		}	
	}
	
	/**
	 * True only when the key exists, is not JSON null and its string form is not "null"; any
	 * JSONException yields false.
	 */
	private static boolean hasValue(JSONObject jsonObject, 
			String key) {
		
		boolean result = false;
		try {
		if (jsonObject.has(key) && 
				!jsonObject.isNull(key) && 
				jsonObject.get(key) != null && 
				!"null".equals(jsonObject.getString(key)))
				result = true;
		} catch (JSONException e) {
		}
		return result;
	}
}
