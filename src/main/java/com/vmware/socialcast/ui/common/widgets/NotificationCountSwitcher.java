/*
 * A TextSwitcher that shows a count. A factory inflates the count layout for each of its views,
 * and new values slide in from the top while the old one slides out at the bottom. setText(int)
 * reads the number currently shown and switches only when a change is needed, formatting counts
 * above 99 as "99+".
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixlerio.R;

public class NotificationCountSwitcher extends TextSwitcher {

    /**
     * The switcher calls this factory to create its two views when it is set.
     */
    protected ViewFactory viewFactory;

    public NotificationCountSwitcher(Context context) {
        super(context);
        init();
    }

    public NotificationCountSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        viewFactory = new ViewFactory() {

            @Override
            public View makeView() {
                // The cast requires the root of the count layout to be an SCTextView. It is
                // inflated without a parent, so the switcher adds it itself.
                return (SCTextView) LayoutInflater.from(getContext()).inflate(R.layout.chat_count_text, null);
            }
        };
        this.setFactory(viewFactory);

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);

        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Only calls text update if current value is 0 or different to the new one
     */
    public void setText(int updatingValue) {
        // This reads the view that is showing now, not the one that will be animated in next.
        String currentText = ((TextView) this.getCurrentView()).getText().toString();
        int currentValue = 0;
        try {
            // Text that is not a number, such as "99+" or an empty string, leaves currentValue at
            // 0.
            currentValue = Integer.parseInt(currentText);
        } catch (NumberFormatException e) {
            // not a number, keep 0
        }

        // A current value of 0 always triggers an update, even when the new value is also 0.
        // Because "99+" parses as 0, an overflowing count is switched on every call. Showing "5",
        // a new 5 does nothing and a new 7 switches.
        if (currentValue == 0) {
            setText(formatCount(updatingValue));
        } else if (currentValue != updatingValue) {
            setText(formatCount(updatingValue));
        }
    }

    private String formatCount(int count) {
        StringBuilder formattedCount = new StringBuilder();
        // 150 becomes "99+" and 99 stays "99". Negative values are shown as they are.
        if (count > 99) {
            formattedCount.append(99);
            formattedCount.append('+');
        } else {
            formattedCount.append(count);
        }
        return formattedCount.toString();
    }
}
