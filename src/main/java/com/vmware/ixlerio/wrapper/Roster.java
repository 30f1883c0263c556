/*
 * Pairs a name with a list of FeedItem. The getter hands back the same list object the constructor
 * received, so changes made through it show in the roster.
 */
package com.vmware.ixlerio.wrapper;

import com.vmware.socialcast.model.FeedItem;

import java.util.ArrayList;

public class Roster {
    
    private String name;
    private ArrayList<FeedItem> members;
    
    public Roster(String name, ArrayList<FeedItem> members) {
    	this.name = name;
    	this.members = members;
    }
    
    public String getName() {
    	return name;
    }
    public ArrayList<FeedItem> getMembers() {
    	return members;
    }

}
