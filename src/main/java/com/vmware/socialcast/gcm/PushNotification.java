package com.vmware.socialcast.gcm;

/**
 * A push notification received from GCM.
 */
public interface PushNotification {
    /**
     * @return The type of notification this represents.
     */
    BaseNotification.NotificationType getType();

    /**
     * @return The id associated with this notification.
     */
    String getId();

    /**
     * @return The group id associated with this notification.
     */
    String getGroupId();

    /**
     * @return The message or alert in this notification
     */
    String getMessage();
}
