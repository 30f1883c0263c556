/*
 * Supplies the dot views for a pager indicator through the createDot override, giving each dot the
 * thanks dot selector as its background.
 */
package com.vmware.socialcast.ui.thanks.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerio.R;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.widgets.PagerIndicator;

public class ThanksPagerIndicator extends PagerIndicator {

    /**
     * Gap after each dot, in dp; it is converted to pixels each time a dot is built.
     */
    private final int dotSpacing = 9;

    public ThanksPagerIndicator(Context context) {
        super(context);
    }

    public ThanksPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThanksPagerIndicator(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected View createDot() {
        View view = new View(getContext());
        view.setFocusable(false);
        view.setBackgroundResource(R.drawable.pager_thanks_dot_selector);
        // Each dot is 10 dp square. The dpToPx results are cast to int, which drops any fraction.
        // The margin goes only on the right, so the last dot also carries a trailing gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)DisplayUtils.dpToPx(getContext(),10), (int)DisplayUtils.dpToPx(getContext(),10));
        params.rightMargin = (int)DisplayUtils.dpToPx(getContext(), dotSpacing);
        view.setLayoutParams(params);
        return view;
    }

}
