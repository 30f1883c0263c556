// Stand-in for android.support.design.widget.FloatingActionButton (Design library): a framework
// ImageButton; a() hides it.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** hide() */
    public void a() {
        setVisibility(GONE);
    }
}
