/*
 * Abstract LinearLayout base for views that show one Stream message; setMessage is an empty hook
 * for subclasses to override, and both constructors only pass through to LinearLayout.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vmware.socialcast.model.Stream;

public abstract class BaseMessageView extends LinearLayout {


    public void setMessage(Stream message) {

    }

    public BaseMessageView(Context context) {
        super(context);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
