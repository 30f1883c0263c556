/*
 * Inflates a comment-action layout into this LinearLayout and, on tap, opens the composer activity
 * for the bound message. The tap listener reads the message field directly, so setMessage is
 * expected to have been called before the first tap.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.Stream;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;

public class StreamMessageCommentButton extends LinearLayout {

    public Stream getMessage() {
        return message;
    }

    public void setMessage(Stream message) {
        this.message = message;
    }

    private Stream message;
    private Context context;

    public StreamMessageCommentButton(Context context) {
        super(context);
        init(context);
    }

    public StreamMessageCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added straight into this view and no
        // separate root is kept.
        inflater.inflate(R.layout.view_stream_message_comment, this, true);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Private messages fall through this check, so a tap on them does nothing; any
                // other message passes its getTitle() value to the composer under the
                // UI_PARAMS_SELECTED_MESSAGE_ID extra.
                if (!message.isPrivate()) {
                    Intent composerIntent = new Intent(StreamMessageCommentButton.this.context, ComposerActivity.class);
                    composerIntent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", StreamMessageCommentButton.this.message.getTitle());
                    StreamMessageCommentButton.this.context.startActivity(composerIntent);
                }
            }
        };
        this.setOnClickListener(listener);
    }
}
