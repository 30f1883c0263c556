// Stand-in for android.support.design.widget.CoordinatorLayout (Design library): a FrameLayout that
// stacks its children by their layout_gravity (the Snackbar stand-in shows itself in it).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
