/*
 * Models a group or conversation membership built from JSON, with unread flags gathered into
 * UnreadCounts. fromJson creates a new instance with a section supplied by the caller.
 * updateFromJson overwrites an existing one and reads the section from the JSON. Natural ordering
 * puts the largest sortKey first. Parse failures are logged and return a partly filled object
 * rather than throwing.
 */
package com.vmware.socialcast.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Membership implements Comparable {
    public long memberOfId;
    public String name;
    public String section;
    public String memberOfType;
    public long sortKey;
    public boolean groupChatEnabled;
    public boolean groupPostEnabled;
    public boolean pinned;
    public boolean external;
    public boolean oneToOneChatGroup;
    /**
     * optInt defaults these stream ids to 0 when the key is absent.
     */
    public int chatStreamId;
    public int postStreamId;
    /**
     * Three states: 1 present, 0 absent, -1 when the JSON carried no "presence" key.
     */
    public int presence;
    public boolean pushNotificationsEnabled;

    public String userId;
    public UnreadCounts unreadState;

    @Override
    public int compareTo(Object otherMembership) {
        return compareSortKey((Membership) otherMembership);
    }

    /**
     * name, member_of_type, member_of_id, sort_key and pinned use throwing getters. If one is
     * missing, later fields such as unreadState stay unset and the partial object is still
     * returned.
     */
    public static Membership fromJson(JSONObject json, String section) {
        Membership membership = new Membership();
        membership.section = section;
        try {
            membership.name = json.getString("name");
            membership.memberOfType = json.getString("member_of_type");
            membership.memberOfId = json.getLong("member_of_id");
            membership.sortKey = json.getLong("sort_key");
            membership.groupChatEnabled = json.optBoolean("group_chat_enabled");
            membership.groupPostEnabled = json.optBoolean("group_post_enabled");
            membership.pinned = json.getBoolean("pinned");
            membership.external = json.optBoolean("external");
            boolean hasUnreadActivity = json.optBoolean("unread");
            boolean hasUnreadChat = json.optBoolean("unread_chats");
            boolean hasUnreadPost = json.optBoolean("unread_posts");
            int unreadCount = json.optInt("unread_notifications_count");
            membership.oneToOneChatGroup = json.optBoolean("one_to_one_chat_group");
            membership.chatStreamId = json.optInt("chat_stream_id");
            membership.postStreamId = json.optInt("post_stream_id");
            if(json.has("presence"))
              setPresence(membership, json.optBoolean("presence"));
            else
              membership.presence = -1;
            membership.userId = json.optString("user_id");
            // The four unread fields are gathered into one object, then read back through
            // getUnreadState.
            membership.unreadState = new UnreadCounts(hasUnreadActivity, hasUnreadChat, hasUnreadPost, unreadCount);
            membership.pushNotificationsEnabled = json.optBoolean("push_notifications_enabled");
        } catch (JSONException e) {
            Log.e("MembershipsAPI", "JSONException in parsing a membership.");
        }
        return membership;
    }

    @Override
    public String toString() {
        return "Sort key: " + sortKey + " Name: " + name + " ID: " + memberOfId;
    }

    /**
     * Conversations rank 1, chat-and-post groups 0, post-only or plain groups 2, chat-only groups
     * 3. memberOfType must be non-null, or this throws.
     */
    public int getSortGroup() {
        if (memberOfType.equalsIgnoreCase("Conversation"))
            return 1;
        else if (groupChatEnabled && groupPostEnabled)
            return 0;
        else if (groupChatEnabled)
            return 3;
        else
            return 2;
    }

    public static void setPresence(Membership membership, boolean presence) {
        if(presence)
            membership.presence = 1;
        else
            membership.presence = 0;
    }

    public UnreadCounts getUnreadState() {
        return unreadState;
    }

    /**
     * Orders by descending sortKey: keys 5 and 3 give -1, so 5 sorts first; equal keys give 0.
     */
    public int compareSortKey(Membership otherMembership) {
        if (this == otherMembership) return 0;

        if (this.sortKey > otherMembership.sortKey) {
            return -1;
        } else if (this.sortKey == otherMembership.sortKey) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Unlike fromJson, this reads "section" from the JSON and does not touch
     * pushNotificationsEnabled, which keeps its earlier value.
     */
    public static Membership updateFromJson(JSONObject json, Membership membership) {
        try {
            // Long.valueOf boxes the long, which is then unboxed on assignment, so it acts like a
            // plain getLong.
            membership.memberOfId = Long.valueOf(json.getLong("member_of_id"));
            membership.name = json.getString("name");
            membership.section = json.getString("section");
            membership.memberOfType = json.getString("member_of_type");
            membership.sortKey = json.getLong("sort_key");
            membership.groupChatEnabled = json.optBoolean("group_chat_enabled");
            membership.groupPostEnabled = json.optBoolean("group_post_enabled");
            membership.pinned = json.getBoolean("pinned");
            membership.external = json.optBoolean("external");
            boolean hasUnreadActivity = json.optBoolean("unread");
            boolean hasUnreadChat = json.optBoolean("unread_chats");
            boolean hasUnreadPost = json.optBoolean("unread_posts");
            int unreadCount = json.optInt("unread_notifications_count");
            membership.oneToOneChatGroup = json.optBoolean("one_to_one_chat_group");
            membership.chatStreamId = json.optInt("chat_stream_id");
            membership.postStreamId = json.optInt("post_stream_id");
            if(json.has("presence"))
              setPresence(membership, json.optBoolean("presence"));
            else
              membership.presence = -1;
            membership.userId = json.optString("user_id");
            membership.unreadState = new UnreadCounts(hasUnreadActivity, hasUnreadChat, hasUnreadPost, unreadCount);
        } catch (JSONException e) {
            Log.e("MembershipsAPI", "JSONException in parsing a membership.");
        }
        return membership;
    }
}
