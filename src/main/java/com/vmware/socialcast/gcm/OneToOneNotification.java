/*
 * Push for a one-to-one chat group, typed from notification_type through parseType.
 */
package com.vmware.socialcast.gcm;

import android.os.Bundle;

public class OneToOneNotification extends BaseNotification implements PushNotification {
    protected String messageId;

    private String messageType;

    protected String groupId;

    private final String chatType = "chat";

    @Override
    public NotificationType getType() {
        return parseType(notificationType);
    }

    public OneToOneNotification(Bundle data) {
        super(data);
        messageId = data.getString("message_id");
        messageType = data.getString("sc_message_type");

        if ((chatType).equals(messageType) && data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * The id is the group id, so NotificationHelper stacks and counts these pushes per group. It
     * is null unless sc_message_type is "chat" and group_id is present, and show then returns at
     * once.
     */
    @Override
    public String getId() {
        return getGroupId();
    }

}
