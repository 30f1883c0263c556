// Stand-in for android.support.v4.view.ViewCompat (Android support library), obfuscated member names: the
// framework View/ViewGroup calls of the same meaning.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class ViewCompat {
    /** setChildrenDrawingOrderEnabled(ViewGroup, boolean): protected in ViewGroup, so called reflectively */
    public static void a(ViewGroup viewGroup, boolean enabled) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(viewGroup, enabled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** canScrollVertically(View, int direction) */
    public static boolean b(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    /** setScaleX(View, float) */
    public static void d(View view, float scale) {
        view.setScaleX(scale);
    }

    /** setScaleY(View, float) */
    public static void e(View view, float scale) {
        view.setScaleY(scale);
    }

    /** getScaleX(View) */
    public static float s(View view) {
        return view.getScaleX();
    }
}
