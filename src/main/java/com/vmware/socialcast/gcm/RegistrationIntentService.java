/*
 * Runs registration work on the IntentService worker thread, choosing the action from the ActionId
 * extra that the two factory methods set. Action 1 obtains a token with the sender id, stores it
 * through SessionManager's GcmState and passes it to registerToken for the server call. Action 2
 * runs deleteToken with the same sender id. Both paths hold the same lock, and their failures are
 * caught and recorded only as Crittercism breadcrumbs.
 */
package com.vmware.socialcast.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.crittercism.app.Crittercism;
import com.google.android.gms.iid.a;
import com.ixlerio.R;
import com.vmware.socialcast.network.SessionManager;

import java.io.IOException;

/**
 * A service that performs GCM & Ixlerio registration asynchronously.
 */
public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Creates an Intent for this Service used to register for GCM & Ixlerio
     */
    public static Intent createRegisterIntent(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("ActionId", 1);
        return intent;
    }

    /**
     * Creates an Intent for this Service used to delete the device <--> GCM registration.
     */
    public static Intent createUnregisterIntent(Context context) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("ActionId", 2);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0 and matches no case, so such an intent does nothing.
            int actionId = intent.getIntExtra("ActionId", 0);
            switch (actionId) {
                case 1:
                    registerToken();
                    break;
                case 2:
                    deleteToken();
                    break;
            }
        }
    }

    /**
     * Delete instance id from GCM if stored.
     */
    private void deleteToken() {
        a instanceId = a.c(getApplicationContext());
        try {
            // String literals are interned, so every block that synchronizes on "IxlerioGCM" in
            // the process shares one lock, and register and delete never interleave.
            synchronized ("IxlerioGCM") {
                instanceId.a(
                        getApplicationContext().getString(R.string.GCM_SENDER_ID),
                        "GCM");
            }
        } catch (IOException e) {
            // Only IOException is caught here; the breadcrumb is the only trace of the failure.
            Crittercism.leaveBreadcrumb("GCM token deletion failed");
        }
    }

    /**
     * Generate a new instance id from GCM.
     */
    private void registerToken() {
        try {
            synchronized ("IxlerioGCM") {
                a instanceID = a.c(this);
                String token =
                        instanceID.b(
                                getApplicationContext().getString(R.string.GCM_SENDER_ID),
                                "GCM",
                                null);
                // The token is saved before the server call, so loadRegistrationId returns it even
                // if that call fails. sendRegistration catches such a failure and posts a FAILURE
                // event.
                SessionManager.getInstance().getGcmState().saveRegistrationId(token);
                Crittercism.leaveBreadcrumb("Registered successfully with GCM");
                SessionManager.getInstance().getGcmState().registerToken(token);
            }
        } catch (Exception e) {
            Crittercism.leaveBreadcrumb("Failed to complete token refresh");
        }
    }
}
