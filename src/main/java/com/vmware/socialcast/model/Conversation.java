/*
 * Parses a conversation from JSON, accepting either a {"conversation": {...}} wrapper or the bare
 * object. It stores the id, title, privacy and unread flags, the latest activity, the avatar and
 * the members. The latest activity is handed on as text to Activity2, and each member is parsed
 * with UserParser. items is a synchronized list created by the first parse that reaches its end
 * without a JSON error; later parses keep the same list, and nothing here adds to it.
 */
package com.vmware.socialcast.model;

import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {
    private String conversationId;
    private String title;
    private String name;
    private boolean isPrivate;
    private boolean unread;
    private Post latestActivity;
    private List<User> members;
    private String avatarUrl;
    private boolean systemDefaultAvatar;
    private List<Post> items;

    public List<Post> getItems() {
        return items;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isSystemDefaultAvatar() {
        return systemDefaultAvatar;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTitle() {
        return title;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Boxed from a primitive field, so the result is never null.
     */
    public Boolean isUnread() {
        return unread;
    }

    public Boolean isPrivate() {
        return isPrivate;
    }

    public Post getLatestActivity() {
        return latestActivity;
    }

    public List<User> getMembers() {
        return members;
    }

    public Conversation(String json) {
        parseJson(json);
    }

    public void parseJson(String json) {
        try {
            // Null, "null" and empty input are skipped, and items stays null as well.
            if ((json != null) && (!"null".equals(json)) && (!"".equals(json))) {
                JSONObject object = new JSONObject(json);
                if (object.has("conversation")) {
                    object = object.getJSONObject("conversation");
                }
                conversationId = JsonUtils.getStringOrNull(object, "id");
                name = JsonUtils.getStringOrNull(object, "name");
                title = JsonUtils.getStringOrNull(object, "title");
                // private and unread are required: getBoolean throws when either is missing, which
                // stops the parse before the latest activity, avatar, members and items are read.
                isPrivate = object.getBoolean("private");
                unread = object.getBoolean("unread");
                if (object.has("latest_activity")) {
                    // Activity2 prints its own parse errors and does not throw, so a bad
                    // latest_activity gives a partly filled post without stopping this parse.
                    latestActivity = new Activity2(JsonUtils.getStringOrNull(object, "latest_activity"));
                }
                if (object.has("avatar")) {
                    // The avatar must carry both url and is_system_default, or the parse stops
                    // here.
                    JSONObject avatarJsonObject = object.getJSONObject("avatar");
                    avatarUrl = avatarJsonObject.getString("url");
                    systemDefaultAvatar = avatarJsonObject.getBoolean("is_system_default");
                }
                // members stays null, not empty, when the key is missing or the array is empty.
                if (object.has("members") && object.getJSONArray("members").length() > 0) {
                    members = new ArrayList<User>();
                    JSONArray membersJsonArray = object.getJSONArray("members");
                    for (int i = 0; i < membersJsonArray.length(); i++) {
                        members.add(UserParser.parseUser(membersJsonArray.getString(i)));
                    }
                }
                // Created only once so that repeated parses keep the same list; the wrapper
                // synchronizes each call made on the list.
                if (items == null) {
                    items = Collections.synchronizedList(new ArrayList<Post>());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
