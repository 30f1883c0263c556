// Stand-in for android.support.v4.app.ag, the support library's NavUtils under its obfuscated name: goes up
// to the activity's declared parent.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class ag {
    private ag() {
    }

    /** navigateUpFromSameTask(Activity) */
    public static void a(Activity activity) {
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent == null) {
            throw new IllegalArgumentException("Activity " + activity.getClass().getSimpleName()
                    + " does not have a parent activity name specified."
                    + " (Did you forget to add the android.app.PARENT_ACTIVITY <meta-data> element in your manifest?)");
        }
        activity.navigateUpTo(upIntent);
    }
}
