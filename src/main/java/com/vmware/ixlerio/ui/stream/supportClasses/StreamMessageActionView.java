/*
 * Action row under a stream message, holding a like button and a comment button. setMessage passes
 * the Stream to both buttons, then shows the like button only when getFeatured is true and the
 * comment button only when isCommentable is true.
 */
package com.vmware.ixlerio.ui.stream.supportClasses;

import com.vmware.socialcast.ui.stream.supportClasses.BaseMessageView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageCommentButton;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageLikeButton;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixlerio.R;
import com.vmware.socialcast.model.Stream;

public class StreamMessageActionView extends BaseMessageView {
    private Stream message;

    private StreamMessageLikeButton likeButton;
    private StreamMessageCommentButton commentButton;

    public Stream getMessage() {
        return message;
    }

    @Override
    public void setMessage(Stream message) {
        // The message must not be null, since its flags are read right after it is handed to the
        // buttons.
        this.message = message;

        likeButton.setMessage(message);
        commentButton.setMessage(message);

        if (this.message.getFeatured()) {
            likeButton.setVisibility(VISIBLE);
        } else {
            likeButton.setVisibility(GONE);
        }

        if (this.message.isCommentable()) {
            commentButton.setVisibility(VISIBLE);
        } else {
            commentButton.setVisibility(GONE);
        }
    }

    public StreamMessageActionView(Context context) {
        super(context);
        initViews(context);
    }

    public StreamMessageActionView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors run this, so the two buttons exist before setMessage is called.
     */
    protected void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_stream_message_action, this, true);
        likeButton = (StreamMessageLikeButton) findViewById(R.id.streamMessageActionLikeButton);
        commentButton = (StreamMessageCommentButton) findViewById(R.id.streamMessageActionCommentButton);
    }
}
