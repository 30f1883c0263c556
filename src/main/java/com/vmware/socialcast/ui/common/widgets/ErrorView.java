/*
 * A LinearLayout that inflates the error layout into itself and exposes its message text and retry
 * button. setErrorMessage fills the text from a string or a resource, and setRetryVisibility shows
 * or hides the button. A click on the button is passed to the listener registered with
 * setOnRetryButtonClickListener, if one is set.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;

public class ErrorView extends LinearLayout {
    
    private TextView errorMessageText;
    private Button retryButton;
    /**
     * This can be null and can be replaced at any time, since the click handler reads it only when
     * a click happens.
     */
    private ErrorRetryListener retryListener;

    public interface ErrorRetryListener {
        public void onRetry();
    }
    
    public void setOnRetryButtonClickListener(ErrorRetryListener retryListener) {
        this.retryListener = retryListener;
    }
    
    public ErrorView(Context context) {
        super(context);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById lookups below must come after this call.
        inflater.inflate(R.layout.view_error, this, true);

        errorMessageText = (TextView) findViewById(R.id.error_message_text);
        retryButton = (Button) findViewById(R.id.retryButton);
            
        retryButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no listener registered, clicks are ignored.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }
    
    public void setErrorMessage(CharSequence errorMessage) {
        errorMessageText.setText(errorMessage);
    }
    
    public void setErrorMessage(int resId) {
        // getText keeps any styling in the resource string, which getString would drop.
        setErrorMessage(getContext().getResources().getText(resId));
    }
    
    public void setRetryVisibility(int visibility) {
        retryButton.setVisibility(visibility);
    }

}
