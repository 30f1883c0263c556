/*
 * A LinearLayout that inflates the no-connection layout into itself and forwards clicks on its
 * retry button to the registered NoConnectionRetryListener. The listener is held in a field that
 * can be read and replaced at any time, and the click handler looks it up only when a click
 * happens, so clicks are ignored while none is set.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlerio.R;

/**
 * Displayed when there is no internet connection
 */
public class NoNetworkConnectionView extends LinearLayout {

    private Button retryButton;
    /**
     * This stays null until a listener is set. It can be cleared again by passing null.
     */
    private NoConnectionRetryListener retryListener;

    public NoConnectionRetryListener getOnRetryButtonClickedListener() {
        return retryListener;
    }

    public void setOnRetryButtonClickedListener(NoConnectionRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface NoConnectionRetryListener {
        void onRetry();
    }

    public NoNetworkConnectionView(Context context) {
        super(context);
        init(context);
    }

    public NoNetworkConnectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NoNetworkConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views are added as children here, so the button
        // lookup below has to follow this call.
        inflater.inflate(R.layout.view_no_connection, this, true);

        // The id lookup depends on the inflated layout defining noConnectionRetryButton.
        retryButton = (Button) findViewById(R.id.noConnectionRetryButton);
        retryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check makes a click with no listener do nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }
}
