package com.vmware.socialcast.model;

import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.MessageParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an activity stream of messages associated with a group or user on Ixlerio
 * <p>
 * Implements a {@link Reaction}<p>
 * <p>
 * ex:
 * <pre>
 * {
 * "id": "progress-activity",
 * "name": "Activity and Progress",
 * "default": true,
 * "last_interacted_at": ...,
 * "custom_stream": false,
 * "new_updates": false,
 * "group": {...},
 * "messages": [...]
 * }
 * </pre>
 */
public class MessageStream implements Reaction {
    private String id; ///< the ID of the stream itself
    private String name; ///< the display title for the stream
    private Boolean isDefault; ///<the default stream
    private Date lastInteractedAt; ///< the date the STREAM was last updated
    private Boolean customStream; ///< custom or not
    private Boolean hasNewUpdates; ///< does it have new Updates

    private Message group; ///< the group if any
    private List<FeedItem> messages;

    private int position; ///< the position in the stream (primarily for sorting)

    // Builds a catface instance by default
    MessageStream() {
        id = "123456";
        name = "catface";
        isDefault = false;
        lastInteractedAt = new Date(-446126160000L);
        customStream = false;
        hasNewUpdates = false;
        group = null;
        messages = new ArrayList<FeedItem>();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Boolean isCustomStream() {
        return customStream;
    }

    @Override
    public Message getMessage() {
        return group;
    }

    /**
     * Fields whose keys are absent stay null, including the Boolean flags; messages is still
     * always created for non-empty input.
     */
    public MessageStream(final String streamJson) {
        parseJson(streamJson);
    }

    /**
     * lastInteractedAt stays null here; name is taken from the group.
     */
    public MessageStream(String id, Group2 group) {
        this.id = id;
        this.name = group.getName();
        this.group = group;
        this.customStream = false;
        this.messages = new ArrayList<FeedItem>();
        this.hasNewUpdates = false;
        this.isDefault = false;
    }

    public void parseJson(final String streamJson) {

        // Null, the text "null" and the empty string leave every field untouched, so a new
        // instance keeps messages null.
        if ((streamJson != null) && !"null".equals(streamJson) && !"".equals(streamJson)) {
            try {
                // parse the JSON
                JSONObject streamJsonObject = new JSONObject(streamJson);

                if (streamJsonObject.has("id")) {
                    id = streamJsonObject.optString("id");
                }
                if (streamJsonObject.has("name")) {
                    name = streamJsonObject.optString("name");
                }
                if (streamJsonObject.has("default")) {
                    isDefault = streamJsonObject.optBoolean("default");
                }
                if (streamJsonObject.has("custom_stream")) {
                    customStream = streamJsonObject.optBoolean("custom_stream");
                }
                if (streamJsonObject.has("new_updates")) {
                    hasNewUpdates = streamJsonObject.optBoolean("new_updates");
                }
                // The raw number is used as milliseconds since the epoch; a non-numeric value
                // gives Date(0).
                if (streamJsonObject.has("last_interacted_at")) {
                    lastInteractedAt = new Date(streamJsonObject.optLong("last_interacted_at"));
                }
                if (streamJsonObject.has("group")) {
                    group = GroupParser.parseGroup(streamJsonObject.getString("group"));
                }
                // parseJson may run again on an existing instance, so the same list is reused
                // rather than replaced.
                if (messages == null) {
                    messages = new ArrayList<FeedItem>();
                }
                if (streamJsonObject.has("messages")) {
                    // A present "messages" key clears and refills the existing list, so holders of
                    // the list see the new items; without the key the previous items stay.
                    messages.clear();
                    final JSONArray streamArray = streamJsonObject.optJSONArray("messages");
                    FeedItem feedItem;
                    String messageString;
                    // A JSONException on one element stops the loop and keeps only the items
                    // parsed before it.
                    for (int i = 0; streamArray != null && i < streamArray.length(); i++) {
                        messageString = streamArray.getString(i);
                        feedItem = MessageParser.parseMessage(messageString);
                        messages.add(feedItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Retrieve the list of messages - needs to be synchronized
     */
    @Override
    public synchronized List<FeedItem> getRecipients() {
        // Returns the same list instance that parseJson clears and refills, not a copy.
        return messages;
    }

    /**
     * Get and set the position index
     */
    @Override
    public int getTotal() {
        // Stays 0 until setCount is called.
        return position;
    }

    @Override
    public void setCount(int i) {
        position = i;
    }
}
