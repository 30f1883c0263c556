/*
 * Push about a conversation. Its type is always CONVERSATION and its id is conversation_id, which
 * NotificationHelper parses as an int and uses to detect repeats.
 */
package com.vmware.socialcast.gcm;

import android.os.Bundle;

public class ConversationNotification extends BaseNotification implements PushNotification {

    @Override
    public NotificationType getType() {
        return NotificationType.CONVERSATION;
    }

    protected String conversationId;

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public String getId() {
        return getConversationId();
    }

    public ConversationNotification(Bundle data) {
        super(data);
        conversationId = data.getString("conversation_id");
    }
}
