// Stand-in for android.support.v7.widget.AppCompatCheckedTextView (AppCompat): the framework CheckedTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no AppCompat check-mark or background tinting on top of the framework CheckedTextView.
 */
public class AppCompatCheckedTextView extends android.widget.CheckedTextView {
    public AppCompatCheckedTextView(Context context) {
        super(context);
    }

    public AppCompatCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
