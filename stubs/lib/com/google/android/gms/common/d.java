// Stand-in for com.google.android.gms.common.d, Google Play services' GoogleApiAvailability under its
// obfuscated name. Play services are an outside service that this build brings along as stand-ins (the
// instance id and push listener classes of this folder), so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class d {
    private static final int SUCCESS = 0;
    private static final d INSTANCE = new d();

    /** getInstance() */
    public static d a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable(Context): SUCCESS (0) */
    public int a(Context context) {
        return SUCCESS;
    }

    /** isUserResolvableError(int): missing (1), update required (2), disabled (3), invalid (9), updating (18) */
    public boolean a(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9 || errorCode == 18;
    }

    /** getErrorDialog(Activity, int errorCode, int requestCode): null when there is nothing to resolve */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        if (!a(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("This app won't run without Google Play services (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
