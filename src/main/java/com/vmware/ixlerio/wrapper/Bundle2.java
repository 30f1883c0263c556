/*
 * Pairs a title with a list of ChatMessage. The getter hands back the same list object the
 * constructor received, so changes made through it show in the bundle.
 */
package com.vmware.ixlerio.wrapper;

import com.vmware.socialcast.model.ChatMessage;

import java.util.ArrayList;

public class Bundle2 {
    
    private String title;
    private ArrayList<ChatMessage> items;
    
    public Bundle2(String title, ArrayList<ChatMessage> items) {
    	this.title = title;
    	this.items = items;
    }
    
    public String getTitle() {
    	return title;
    }
    public ArrayList<ChatMessage> getItems() {
    	return items;
    }

}
