// Stand-in for android.support.v4.app.ActivityOptionsCompat (Android support library): wraps the framework
// ActivityOptions.
package android.support.v4.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {
    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    /**
     * Calls the framework directly; the library returns empty options below API 21.
     */
    public static ActivityOptionsCompat makeSceneTransitionAnimation(Activity activity, View sharedElement, String sharedElementName) {
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
