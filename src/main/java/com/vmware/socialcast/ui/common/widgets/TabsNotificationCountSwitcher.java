/*
 * Count switcher for tabs: when init runs, the ViewSwitcher gets a factory that inflates each
 * count view from a text layout. New counts slide in from the top while the old one slides out at
 * the bottom.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.ixlerio.R;

public class TabsNotificationCountSwitcher extends NotificationCountSwitcher {

    public TabsNotificationCountSwitcher(Context context) {
        super(context);
    }

    public TabsNotificationCountSwitcher(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    protected void init() {
        viewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Inflating with a null parent ignores the layout's root layout parameters; the
                // switcher supplies its own when it adds the view.
                SCTextView textView = (SCTextView) LayoutInflater.from(getContext()).inflate(R.layout.header_mention_count_text, null);
                return textView;
            }
        };
        setFactory(viewFactory);

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);

        setInAnimation(in);
        setOutAnimation(out);
    }
}
