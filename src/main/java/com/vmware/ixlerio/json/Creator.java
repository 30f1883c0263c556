package com.vmware.ixlerio.json;

import com.vmware.socialcast.model.ChatMessage;

/**
 * This class encapsulates creation of different data classes from JSON data
 * @see ChatMessage
 */
public class Creator {
    
    /**
     * Every call builds a new ChatMessage; no cache is consulted here.
     */
    public static ChatMessage create(String json) {
        return new ChatMessage(json);
    }

}
