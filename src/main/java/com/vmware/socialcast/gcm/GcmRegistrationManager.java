package com.vmware.socialcast.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vmware.socialcast.api.RequestHandler;
import com.vmware.socialcast.gcm.events.GcmRegistrationEvent;
import com.vmware.socialcast.model.PushSettings;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

/**
 * A class for managing Google Cloud Messaging registration.
 */
public class GcmRegistrationManager {

    /**
     * Set by register. The registration id's preferences and the server are reached without it, so
     * a logout before register still unregisters the device.
     */
    private Context context;

    private SharedPreferences preferences;

    private String userId;

    private RequestHandler restClient = SessionManager.getInstance().getOauthConfig();

    /**
     * Set after each successful server registration and consumed by getRegistrationId.
     */
    private boolean pendingSync = false;

    /***
     * Starts the GCM registration in the background.
     *
     * @param context current context of the application.
     */
    public void register(Context context) {
        this.context = context.getApplicationContext();
        restClient = SessionManager.getInstance().getOauthConfig();
        Intent intent = RegistrationIntentService.createRegisterIntent(this.context);
        this.context.startService(intent);
    }

    /**
     * Returns the clients registration id.
     */
    public String getRegistrationId() {
        // The id is read before any reset, so the caller still gets the old value even when it is
        // being wiped.
        String id = loadRegistrationId();
        if (pendingSync) {
            unregisterFromServer();
            resetRegistration();
        }
        // The flag is cleared on every call, so only the first call after a successful
        // registration triggers the unregister and reset.
        pendingSync = false;
        return id;
    }

    /**
     * Creates a PushSettings model based off the values stored in SharedPreferences
     *
     * @return a PushSettings model representing the user's push preferences
     */
    public PushSettings getNotificationPreferences() {
        // Every preference is true when unset.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notify_mentions =
                settings.getBoolean("pref_key_notification_mention", true);
        boolean notify_comments =
                settings.getBoolean("pref_key_notification_comment", true);
        boolean notify_broadcasts =
                settings.getBoolean("pref_key_notification_broadcast", true);
        boolean allow_private_messages =
                settings.getBoolean("pref_key_notification_private_message", true);
        boolean notify_hashtag =
                settings.getBoolean("pref_key_hashtag_for_notifications", true);
        return new PushSettings(notify_mentions, notify_comments, notify_broadcasts,
                allow_private_messages, notify_hashtag);
    }

    /**
     * Registers the stored GCM registration id with the Ixlerio server.
     */
    public void registerWithServer(String registrationId, boolean isServerAvailable) {
        // The stored GCM id is what gets sent. The registrationId argument only travels in the
        // posted event.
        final String GcmMessagingId = loadRegistrationId();
        sendRegistration(GcmMessagingId, registrationId, isServerAvailable);
    }

    /**
     * Registers the given GCM token with the Ixlerio server.
     */
    public void registerToken(String token) {
        // The event carries a null token and isServerAvailable false.
        sendRegistration(token, null, false);
    }

    /**
     * Helper method for registering with Ixlerio server including ixlerio user and GCM ids.
     */
    public void sendRegistration(String gcmId, String registrationToken, boolean isServerAvailable) {
        try {
            // userId is kept for unregisterFromServer. If there is no current user, the exception
            // below posts FAILURE.
            userId = CacheManager.getInstance().getCurrentUser().getId();
            restClient.registerDevice(gcmId, userId, getNotificationPreferences());
            // Marked only after registerDevice returns without throwing.
            markPending();
            EventBus.getDefault().post(new GcmRegistrationEvent(registrationToken, isServerAvailable,
                    GcmRegistrationEvent.SUCCESS));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("IxlerioGCM", "Attempt to register GCM with ixlerio failed because: "
                            + ex.getLocalizedMessage(),
                    ex);
            EventBus.getDefault().post(new GcmRegistrationEvent(registrationToken, isServerAvailable,
                    GcmRegistrationEvent.FAILURE));
            clearPending();
        }
    }

    /**
     * Sets a flag to delete old registration if we're sure the user is trying to start a new
     * session.
     */
    private void markPending() {
        pendingSync = true;
    }

    /**
     * Clear flag - if state is 'pending' that means new registration was issued
     */
    private void clearPending() {
        pendingSync = false;
    }

    /**
     * Issues a call to the Ixlerio server to delete the the association between GCM and the
     * device.
     */
    public void unregisterFromServer() {
        final String registrationId = loadRegistrationId();
        // An empty string is the stored default and the value resetRegistration writes, meaning
        // there is no id, so no server call is made.
        if (!("").equals(registrationId)) {
            try {
                // Uses the userId from the last sendRegistration; it is null if none ran.
                restClient.unregisterDevice(registrationId, userId);
            } catch (RestException ex) {
                ex.printStackTrace();
                Log.i("IxlerioGCM", "Attempt to register GCM with ixlerio failed because: "
                                + ex.getLocalizedMessage(),
                        ex);
            }
        }
    }

    /***
     * Clear Google registration ID from the device. next register will require fresh registration
     */
    private void resetRegistration() {
        // The local id is cleared first, then deletion at GCM is handed to the service.
        saveRegistrationId("");

        // attempt to use another google api that clears local token
        Intent intent = RegistrationIntentService.createUnregisterIntent(context);
        context.startService(intent);
    }

    /**
     * Lazily loads the preferences holding the GCM registration id.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences =
                    SessionManager.getInstance().getContext().getSharedPreferences(GcmRegistrationManager.class.getSimpleName(),
                            Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Saves the provided registrationId to the SharedPreferences.
     */
    public void saveRegistrationId(String registrationId) {
        try {
            final SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("GCM_REGISTRATION_ID", registrationId);
            // apply writes to disk asynchronously, but the new value is visible to
            // loadRegistrationId at once.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves the registrationId from the SharedPreferences.
     */
    public String loadRegistrationId() {
        String returnVal;
        try {
            final SharedPreferences preferences = getPreferences();
            // Returns an empty string both when nothing is stored and on error.
            returnVal = preferences.getString("GCM_REGISTRATION_ID", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            returnVal = "";
        }
        return returnVal;
    }

    /**
     * Writes to the default preferences that getNotificationPreferences reads, so the next
     * registration sends the change.
     */
    public void savePreference(String key, boolean value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
