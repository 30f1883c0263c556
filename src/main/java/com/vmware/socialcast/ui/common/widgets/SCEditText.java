package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import com.vmware.ixlerio.ui.common.widgets.TypefaceLoader;

/**
 * Custom typeface edit text based on {@link android.widget.EditText}. The typeface
 * code is read from the SCTextView styleable attributes.
 **/
public class SCEditText extends AppCompatEditText {
    public SCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public SCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SCEditText(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The default code here is 0, not the 4 used by SCTextView and SCButton.
        int typefaceStyleId = 0;
        if (attrs != null) {
            // defStyle lets theme and style values supply the code when the XML omits it. Index 0
            // holds the code.
            TypedArray attr = context.obtainStyledAttributes(attrs, com.ixlerio.R.styleable.SCTextView, defStyle, 0);
            typefaceStyleId = attr.getInt(0,
                    0);
            attr.recycle();
        } 
        applyTypeface(context, typefaceStyleId);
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
