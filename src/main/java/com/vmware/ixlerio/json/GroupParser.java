/*
 * Turns JSON into group objects. parseGroup unwraps an optional "group" key and reads its id, then
 * either refreshes the Group2 already cached under that id or builds a new one and caches it, so
 * repeated parses of one id share a single instance. parseMemberships builds one GroupMembership
 * for each element of the "group_memberships" array. Both methods print a JSONException and
 * swallow it rather than throwing.
 */
package com.vmware.ixlerio.json;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupMembership;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the return object for groups
 */
public class GroupParser {

	/**
	 * Parses JSON representation of group.
	 * 
	 * @param json
	 *            JSON representation.
	 * @return Group entity.
	 */	
	public static Message parseGroup(String json) {		
		// Stays null when the JSON cannot be parsed or has no "id", so callers can receive null.
		Group2 group = null;
		try {			
			JSONObject jsonObj = new JSONObject(json);
        	if (jsonObj.has("group")) {
        		jsonObj = jsonObj.getJSONObject("group");
        	}
        	String id = jsonObj.getString("id");        	        	
        	// Check if cache contains already this group object
        	if (CacheManager.getInstance().getGroupsById().containsKey(id)) {
        		group = (Group2) CacheManager.getInstance().getGroupsById().get(id);
        		// The whole original JSON is passed on, not the unwrapped "group" object.
        		group.populateFromJson(json);
        	} else {
        		group = new Group2(json);
        		CacheManager.getInstance().getGroupsById().put(id, group);
        	}					
		} catch (JSONException e) {
			e.printStackTrace();						
		}		
		return group;		
	}

	public static List<GroupMembership> parseMemberships(String json) {
		List<GroupMembership> memberships = new ArrayList<GroupMembership>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("group_memberships")) {
				JSONArray jsonMemberships = jsonObject.getJSONArray("group_memberships");
				for (int i = 0; i < jsonMemberships.length(); i++) {
					// GroupMembership is built from JSON text, so each array element is serialized
					// back to a string.
					memberships.add(new GroupMembership(jsonMemberships.getJSONObject(i).toString()));
				}
			}
		} catch (JSONException e) {
			// On error the list keeps any memberships added before the failure; the result is
			// never null.
			e.printStackTrace();
		}
		return memberships;
	}
		
}
