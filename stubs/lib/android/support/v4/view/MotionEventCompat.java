// Stand-in for android.support.v4.view.MotionEventCompat (Android support library), obfuscated member names:
// the framework MotionEvent calls of the same meaning.
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {
    private MotionEventCompat() {
    }

    /** getActionMasked(MotionEvent) */
    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }

    /** getActionIndex(MotionEvent) */
    public static int b(MotionEvent event) {
        return event.getActionIndex();
    }

    /** findPointerIndex(MotionEvent, int pointerId) */
    public static int a(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    /** getPointerId(MotionEvent, int pointerIndex) */
    public static int b(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    /** getY(MotionEvent, int pointerIndex) */
    public static float c(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
