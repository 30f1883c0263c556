package com.vmware.ixlerio.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the return object for community information
 */
public class CommunityParser {

	/**
	 * Extracts community information from the returned JSON.
	 * @param json JSON representation.
	 * @return community value, or the given JSON if it has none.
	 */	
	public static String extractCommunity(String json) {		
		// On malformed JSON the stack trace is printed and the input string is returned unchanged.
		try {
			JSONObject jsonObj = new JSONObject(json);
			// unpack the user information
			if (jsonObj.has("user")) {
				// Both a response wrapped in "user" and a bare user object are accepted.
				jsonObj = jsonObj.getJSONObject("user");
			}
			// extract the community value
			if (jsonObj.has("community")) {
				json = jsonObj.getString("community");
			}						
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json;		
	}
}
