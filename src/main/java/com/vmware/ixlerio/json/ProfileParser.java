package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.MessageStream;

import org.json.JSONObject;

/**
 * Parses the return object for profiles
 */
public class ProfileParser {

	/**
	 * Parses JSON representation of message.
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Profile entity.
	 */	
	public static MessageStream parseProfile(String json) {
		MessageStream stream = null;
		try {
			// Null, empty and the literal string "null" all give a null result.
			if (json != null && !"null".equals(json) && !"".equals(json)) {         	      	        	
				JSONObject jsonObject = new JSONObject(json);         			
				
				// Check if cache contains already this message object
				if (CacheManager.getInstance().getStreamsById().containsKey(jsonObject.optString("id"))) {
					stream = (MessageStream) CacheManager.getInstance().getStreamsById().get(jsonObject.optString("id"));
	        		// The cached stream is refreshed in place so existing references stay current.
	        		stream.parseJson(json);
	        	} else {
	        		stream = new MessageStream(json);
	        		if (stream != null) {
	        			// New streams are cached under their own getId for later lookups.
	        			CacheManager.getInstance().getStreamsById().put(stream.getId(), stream);  	
	        		}        		
	        	}   				
	        }	        	 
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return stream;					
	}	
}
