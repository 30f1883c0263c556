// Stand-in for com.microsoft.onedrivesdk.a.a, the OneDrive picker SDK's intent helper under its obfuscated
// name: builds the Intent that asks the OneDrive app to pick a file, and tells whether an installed app
// can answer it.
package com.microsoft.onedrivesdk.a;

import android.content.Context;
import android.content.Intent;

public final class a {
    private a() {
    }

    /** the picker Intent: (String action, String appId) */
    public static Intent a(String action, String appId) {
        return new Intent(action).putExtra("appId", appId);
    }

    /** true when an installed app handles the Intent */
    public static boolean a(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
