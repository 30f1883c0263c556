package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import com.vmware.ixlerio.ui.common.widgets.TypefaceLoader;

/**
 * Custom typeface button. The typeface code is read from the SCTextView
 * styleable attributes.
 */
public class SCButton extends AppCompatButton {
    public SCButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public SCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SCButton(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Passing defStyle lets theme and style values supply the code when the XML omits it.
            TypedArray attr = context.obtainStyledAttributes(attrs, com.ixlerio.R.styleable.SCTextView, defStyle, 0);
            // Index 0 holds the typeface code. Code 4 is used when it is absent, the same as when
            // no attributes are given.
            int typefaceStyleId = attr.getInt(0,
                    4);
            applyTypeface(context, typefaceStyleId);
            attr.recycle();
        } else {
            applyTypeface(context, 4);
        }
    }

    /**
     * Convenience method to set the typeface from a code. 
     * Use this method carefully as it will override the defined style on the XML view.
     *
     * @param context
     *            The context used to load the typeface.
     * @param code
     *            The code of the typeface you want to apply.
     * @return {@code true} whether the typeface was loaded and applied correctly. {@code false} otherwise.
     */
    public boolean applyTypeface(Context context, int code) {
        boolean applied;
        Typeface typeface = TypefaceLoader.getTypeface(context, code);
        if (typeface != null) {
            this.setTypeface(typeface);
            applied = true;
        } else {
            applied = false;
        }
        return applied;
    }
}
