package com.vmware.ixlerio.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers the return object for preferences information
 */
public class PreferencesParser {
	/**
	 * Extract the preferences object as a string and return
	 * @param json String containing user information plus preferences
	 * @return A string containing the preferences in a parsable JSON form
	 */	
    public static String extractPreferences(String json) {
        // On malformed JSON the original string is returned unchanged.
        try {           
            JSONObject jsonObj = new JSONObject(json);
            // unpack the user information
            if (jsonObj.has("user")) {
                jsonObj = jsonObj.getJSONObject("user");
            }
            // extract the preferences value
            if (jsonObj.has("preferences")) {                
                // When preferences is absent, the whole input is returned instead.
                json = jsonObj.getString("preferences");
            }
                        
        } catch (JSONException e) {
            e.printStackTrace();
        }       
        return json;
        
    }
}
