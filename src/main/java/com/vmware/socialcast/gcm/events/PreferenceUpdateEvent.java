package com.vmware.socialcast.gcm.events;

/**
 * Outcome of a push setting sent to the server. On failure, enabled is the value the setting
 * goes back to.
 */
public class PreferenceUpdateEvent {
    public final String key;
    public final boolean enabled;
    private final boolean success;

    public PreferenceUpdateEvent(String key, boolean enabled, boolean success) {
        this.key = key;
        this.enabled = enabled;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
