package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers the return object for user information
 */
public class UserParser {
    /**
     * Extract the user object
     * @return the parsed user, or null if the JSON is invalid
     */ 
    public static User parseUser(String json) {        
        // Malformed JSON is logged and gives a null result.
        User2 user = null;
        try {           
            JSONObject jsonObj = new JSONObject(json);
            // unpack the user information
            if (jsonObj.has("user")) {
                jsonObj = jsonObj.getJSONObject("user");
            }
            // Only users with an id are cached; users without one get a fresh object each time.
            if (jsonObj.has("id")) {
            	String id = jsonObj.getString("id");
        		// Check if cache contains already this user
            	if (CacheManager.getInstance().getUsersById().containsKey(id)) {
            		user = (User2) CacheManager.getInstance().getUsersById().get(id);
            		// The full original JSON, wrapper included, is passed on rather than the
            		// unwrapped object.
            		user.parseJson(json);
            	} else {
            		user = new User2(json);
            		CacheManager.getInstance().getUsersById().put(id, user);
            	}
            } else {
            	user = new User2(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }        
        return user;
        
    }
}
