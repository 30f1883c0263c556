package com.vmware.socialcast.gcm.events;

/**
 * Posted after each attempt to register the device's push token with the server.
 */
public class GcmRegistrationEvent {
    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    public final String registrationToken;
    public final boolean isServerAvailable;
    public final int status;

    public GcmRegistrationEvent(String registrationToken, boolean isServerAvailable, int status) {
        this.registrationToken = registrationToken;
        this.isServerAvailable = isServerAvailable;
        this.status = status;
    }
}
