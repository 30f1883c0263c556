package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.WrongObjectTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the return object for conversations
 */
public class ConversationParser {
	
	/**
	 * Parses JSON representation of a conversation.
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Conversation entity.
	 */	
	public static Conversation parseConversation(String json) {
		
		// A missing id or malformed JSON is rethrown as WrongObjectTypeException.
		try {			
			JSONObject jsonObj = new JSONObject(json);
	        
        	// The id comes from the unwrapped object, but the full original JSON is passed to the
        	// entity.
        	if (jsonObj.has("conversation")) {
        		jsonObj = jsonObj.getJSONObject("conversation");
        	}
        	
        	// extract id to check if object is already in cache 
        	String id = jsonObj.getString("id");
        	
        	Conversation conversation;        	        	        	
        	// Check if cache contains already this conversation object
        	if (CacheManager.getInstance().getConversationsById().containsKey(id)) {
        		conversation = (Conversation) CacheManager.getInstance().getConversationsById().get(id);
        		// Refreshing in place keeps existing references to the cached conversation
        		// current.
        		conversation.parseJson(json);
        	} else {
        		conversation = new Conversation(json);
        		CacheManager.getInstance().getConversationsById().put(id, conversation);
        	}        	
        	return conversation;        
		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WrongObjectTypeException("Conversation", e);
		}		
	}
}
