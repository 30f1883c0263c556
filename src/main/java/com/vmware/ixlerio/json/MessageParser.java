package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.WrongObjectTypeException;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.FormattedMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the return object for messages
 */
public class MessageParser {

	/**
	 * Parses JSON representation of message.
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Message entity.
	 */	
	public static Message2 parseMessage(String json) {		
		// A missing id or message_type, or malformed JSON, is rethrown as
		// WrongObjectTypeException.
		try {			
            JSONObject jsonObject = new JSONObject(json);

        	String id = jsonObject.getString("id");
        	Message2 message;

        	// Message_type is read before the cache check, so it is required even for cached
        	// messages.
        	String type = jsonObject.getString("message_type");

        	// Check if cache contains already this message object
        	if (CacheManager.getInstance().getMessagesById().containsKey(id)) {
        		message = (Message2) CacheManager.getInstance().getMessagesById().get(id);
        		// A cached message keeps its original class; the type only chooses the class for
        		// new entries.
        		message.parseJson(json);
        	} else {
        		// Profile_photo messages become FormattedMessage; every other type becomes a plain
        		// Message2.
        		if(type.equals("profile_photo")) {
        			message = new FormattedMessage(json);
        		} else {
        			message = new Message2(json);
        		}
        		CacheManager.getInstance().getMessagesById().put(id, message);
        	}
        	return message;        
		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WrongObjectTypeException("message", e);
		}		
	}
	
	/**
	 * Parses JSON representation of message. Unlike parseMessage only id and
	 * payload are handled
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Message entity.
	 */	
	public static Message2 parseSimpleMessage(String json) {		
		// Uses the same cache as parseMessage, but needs no message_type and always creates a
		// plain Message2.
		try {			
            JSONObject jsonObject = new JSONObject(json);
        	String id = jsonObject.getString("id");
        	Message2 message;

        	// Check if cache contains already this message object
        	if (CacheManager.getInstance().getMessagesById().containsKey(id)) {
        		message = (Message2) CacheManager.getInstance().getMessagesById().get(id);
        		message.parseJson(json);
        	} else {
        		message = new Message2(json);
        		CacheManager.getInstance().getMessagesById().put(id, message);
        	}
        	return message;        
		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WrongObjectTypeException("message", e);
		}		
	}
	
	/**
	 * Sets the observing status on a message
	 * @param json string returned by the subscription(confirmation) API
	 * @param messageId id of the cached message to update
	 */
	public static void applySubscription(String json, String messageId) {
		// Throws when subscription or subscribed is missing; an id not in the cache is ignored.
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonObject = jsonObject.getJSONObject("subscription");
			boolean subscribed = jsonObject.getBoolean("subscribed");
			if (CacheManager.getInstance().getMessagesById().containsKey(messageId)) {
				((Message2)CacheManager.getInstance().getMessagesById().get(messageId)).setSubscribed(subscribed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WrongObjectTypeException("message", e);			
		}
	}
	
			
}
