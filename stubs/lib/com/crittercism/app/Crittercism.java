// Stand-in for com.crittercism.app.Crittercism (the Crittercism crash-reporting agent, an outside service):
// breadcrumbs are written to the log.
package com.crittercism.app;

import android.util.Log;

public class Crittercism {
    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i("Crittercism", "breadcrumb: " + breadcrumb);
    }
}
