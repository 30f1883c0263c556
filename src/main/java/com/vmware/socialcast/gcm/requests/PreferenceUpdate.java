/*
 * Runs as a queued network task that re-sends the device registration with the current
 * notification preferences. It then posts a PreferenceUpdateEvent carrying the changed key and its
 * earlier value, marked success or failure.
 */
package com.vmware.socialcast.gcm.requests;

import com.vmware.socialcast.gcm.GcmRegistrationManager;
import com.vmware.socialcast.gcm.events.PreferenceUpdateEvent;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

/**
 * Sends the push settings, as they now stand in the preferences, with the device registration.
 * previousValue is what the changed setting held before.
 */
public class PreferenceUpdate extends BaseTask {

    private final String key;
    private final boolean previousValue;

    public PreferenceUpdate(String key, boolean previousValue) {
        this.key = key;
        this.previousValue = previousValue;
    }

    @Override
    public void run() {
        try {
            GcmRegistrationManager gcmState = SessionManager.getInstance().getGcmState();
            // The registration id, the current user id and the preferences all come from shared
            // singletons at run time, not from when the task was made.
            SessionManager.getInstance().getOauthConfig().registerDevice(gcmState.loadRegistrationId(),
                    CacheManager.getInstance().getCurrentUser().getId(), gcmState.getNotificationPreferences());
            EventBus.getDefault().post(new PreferenceUpdateEvent(key, previousValue, true));
        } catch (Exception e) {
            // Any exception in the block, whether from a lookup or the request, ends here, so each
            // run posts one event.
            e.printStackTrace();
            EventBus.getDefault().post(new PreferenceUpdateEvent(key, previousValue, false));
        }
    }
}
