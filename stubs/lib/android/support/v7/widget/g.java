// Stand-in for android.support.v7.widget.g, AppCompat's auto-complete text view under its obfuscated name: the framework AutoCompleteTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class g extends android.widget.AutoCompleteTextView {
    public g(Context context) {
        super(context);
    }

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public g(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
