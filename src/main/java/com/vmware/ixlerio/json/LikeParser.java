/*
 * Parses like-related JSON. parseUsers sends each entry of an optional "users" array through
 * UserParser.parseUser; a missing array gives an empty list, while any JSON error gives null.
 * parseLike unwraps an optional "like" key, builds a Like from the remaining object, and returns
 * null on error.
 */
package com.vmware.ixlerio.json;

import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.Like;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeParser {
	public static List<User> parseUsers(String json) {		
		List<User> members = new ArrayList<User>();
		try {
			JSONObject jsonObj = new JSONObject(json);						        
			JSONArray usersArray = jsonObj.optJSONArray("users");
			for (int i = 0; usersArray != null && i < usersArray.length(); ++i) {
				members.add(UserParser.parseUser(usersArray.getString(i)));
			}			    				
		} catch (JSONException e) {
			members = null;
		}		
		return members;		
	}
	
	public static Liker parseLike(String json) {		
		Like like = null;
		try {			
			JSONObject jsonObj = new JSONObject(json);
        	if (jsonObj.has("like")) {
        		jsonObj = jsonObj.getJSONObject("like");
        	}
        	like = new Like(jsonObj.toString());
		} catch (JSONException e) {
		}		
		return like;		
	}
}
