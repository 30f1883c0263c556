/*
 * Holds the fields that every push shares, read from the data Bundle in the constructor: host,
 * alert and notification_type. getMessage returns alert. Subclasses supply the id, type and group
 * id; the base class returns a null type, the id "-1" and no group.
 */
package com.vmware.socialcast.gcm;

import android.os.Bundle;

public class BaseNotification implements PushNotification {
    protected String host;
    protected String alert;
    protected String notificationType;

    /**
     * Null and unrecognised strings both map to MENTION, so a push with an unknown type is shown
     * as a mention. No string yields CONVERSATION; only ConversationNotification.getType returns
     * it.
     */
    protected NotificationType parseType(String s) {
        if (s == null) {
            return NotificationType.MENTION;
        }

        if (s.equals("mention")) {
            return NotificationType.MENTION;
        } else if (s.equals("one_to_one_chat")) {
            return NotificationType.ONE_TO_ONE;
        } else if (s.equals("broadcast")) {
            return NotificationType.BROADCAST;
        } else if (s.equals("hashtag")) {
            return NotificationType.HASHTAG;
        } else if (s.equals("reply")) {
            return NotificationType.REPLY;
        } else if (s.equals("group_chat")) {
            return NotificationType.GROUP_CHAT;
        } else {
            return NotificationType.MENTION;
        }
    }

    @Override
    public String getMessage() {
        return alert;
    }

    public enum NotificationType {
        MENTION,
        CONVERSATION,
        ONE_TO_ONE,
        BROADCAST,
        HASHTAG,
        REPLY,
        GROUP_CHAT
    }


    @Override
    public NotificationType getType() {
        return null;
    }

    @Override
    public String getId() {
        return "-1";
    }

    @Override
    public String getGroupId() {
        return null;
    }

    public BaseNotification(Bundle data) {
        host = data.getString("host");
        alert = data.getString("alert");
        notificationType = data.getString("notification_type");
    }
}
