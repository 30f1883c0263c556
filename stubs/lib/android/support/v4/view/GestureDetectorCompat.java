// Stand-in for android.support.v4.view.GestureDetectorCompat (Android support library): the framework
// GestureDetector.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;

public final class GestureDetectorCompat extends GestureDetector {
    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
