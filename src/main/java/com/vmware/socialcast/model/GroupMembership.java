/*
 * Parses a membership record from JSON into an id, a user id, a role and a role key.
 */
package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembership {

    private int id;
    private int userId;
    private String role;
    private String roleKey;

    // **************************************************************************************************************
    // ********************************************** Constructors **************************************************
    // **************************************************************************************************************

    public GroupMembership(String serializedGroup) {
        populateFromJson(serializedGroup);
    }

    /**
     * Ignores null, the text "null" and the empty string; malformed JSON is printed and leaves the
     * fields at their defaults. A missing id or user_id becomes 0 through optInt.
     */
    private void populateFromJson(String serializedGroup) {
        try {
            if (serializedGroup != null && !"null".equals(serializedGroup) && !"".equals(serializedGroup)) {
                JSONObject json = new JSONObject(serializedGroup);

                id = json.optInt("id");
                userId = json.optInt("user_id");
                if (json.has("role")) {
                    role = json.optString("role");
                }
                if (json.has("role_key")) {
                    roleKey = json.optString("role_key");
                }
                // Checked after role_key, so an error message in the response replaces the role
                // key.
                if (json.has("error")) {
                    roleKey = json.optString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
