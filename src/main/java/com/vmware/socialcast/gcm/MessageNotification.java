/*
 * Push for a single message. Its id is message_id and its type comes from notification_type
 * through parseType. A group id is kept only when sc_message_type is "chat" and group_id is
 * present; otherwise getGroupId returns null, and NotificationHelper then skips its visible-group
 * check.
 */
package com.vmware.socialcast.gcm;

import android.os.Bundle;

public class MessageNotification extends BaseNotification implements PushNotification {
    protected String messageId;

    private String messageType;

    protected String groupId;

    private final String chatType = "chat";

    @Override
    public NotificationType getType() {
        return parseType(notificationType);
    }

    public MessageNotification(Bundle data) {
        super(data);
        messageId = data.getString("message_id");
        messageType = data.getString("sc_message_type");

        if ((chatType).equals(messageType) && data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        return getMessageId();
    }

}
