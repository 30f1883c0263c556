package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.WrongObjectTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the return object for Post
 */
public class PostParser {

	/**
	 * Parses JSON representation of message.
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Post object.
	 */	
	public static Activity2 parsePost(String json) {		
		// A missing id or malformed JSON is rethrown as WrongObjectTypeException.
		try {			
			// extract id to check if object is already in cache 
        	String id = new JSONObject(json).getString("id");        	
        	Activity2 message;        	        	        	
        	// Check if cache contains already this message object
        	if (CacheManager.getInstance().getDataById().containsKey(id)) {
        		// The cached instance is refreshed in place, so every holder of this id sees the
        		// new fields.
        		message = (Activity2) CacheManager.getInstance().getDataById().get(id);
        		message.parseJson(json);
        	} else {
        		message = new Activity2(json);
        		// Only objects not yet cached are added, so an existing entry keeps its identity.
        		CacheManager.getInstance().getDataById().put(id, message);
        	}
        	return message; 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WrongObjectTypeException("message", e);
		}		
	}
			
}
