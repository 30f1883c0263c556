/*
 * Shows a message's relative timestamp and its like and comment counts, each count as a tappable
 * plural label. Tapping likes opens the list of users who liked the message, and tapping comments
 * opens the message detail screen. setMessage, which overrides BaseMessageView, stores the message
 * and refreshes every label. Active Summary or Caption events on the default EventBus whose text
 * equals the message's getTitle() refresh the labels again from the same stored message. The view
 * receives those events only while it is attached.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Caption;
import com.vmware.ixlerio.entity.Summary;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.user.activities.UserLikeListActivity;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;

import de.greenrobot.event.EventBus;

public class StreamMessageStatisticView extends BaseMessageView {

    public Stream getMessage() {
        return message;
    }

    @Override
    public void setMessage(Stream message) {
        this.message = message;
        updateCounts();
    }

    /**
     * Reads the like count from getSortOrder() and the comment count from getCount(). A zero count
     * hides its label with GONE, and the divider appears only when both counts are positive. For
     * example, 3 likes and 0 comments shows the likes label alone, with no divider.
     */
    private void updateCounts() {
        this.timestampLabel.setText(RelativeDateFormatter.formatRelativeDate(message.getCreatedAt()));
        Resources resources = getContext().getResources();
        int likeCount = message.getSortOrder();
        int commentCount = message.getCount();
        // getQuantityString picks the plural form by the first count argument and formats the
        // second into the text, which is why each count is passed twice.
        String likeCountString = resources.getQuantityString(R.plurals.label_likes, likeCount, likeCount);
        String commentCountString = resources.getQuantityString(R.plurals.label_comments, commentCount, commentCount);
        if (likeCount > 0) {
            this.likeCountLabel.setVisibility(View.VISIBLE);
            this.likeCountLabel.setText(likeCountString);
        } else {
            this.likeCountLabel.setVisibility(View.GONE);
        }
        if (likeCount > 0 && commentCount > 0) {
            this.divider.setVisibility(View.VISIBLE);
        } else {
            this.divider.setVisibility(View.GONE);
        }
        if (commentCount > 0) {
            this.commentCountLabel.setVisibility(View.VISIBLE);
            this.commentCountLabel.setText(commentCountString);
        } else {
            this.commentCountLabel.setVisibility(View.GONE);
        }
    }

    private TextView timestampLabel;
    private TextView likeCountLabel;
    private TextView commentCountLabel;
    private ImageView divider;
    private Stream message;

    public StreamMessageStatisticView(Context context) {
        super(context);
        init(context);
    }

    public StreamMessageStatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The labels are looked up once here and kept in fields. context is final because the click
     * listeners below capture it for startActivity.
     */
    protected void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_stream_message_statistics, this, true);
        this.timestampLabel = (TextView) findViewById(R.id.streamMessageStasticTimestampLabel);
        this.likeCountLabel = (TextView) findViewById(R.id.streamMessageStasticLikeButton);
        this.commentCountLabel = (TextView) findViewById(R.id.streamMessageStasticCommentButton);
        this.divider = (ImageView) findViewById(R.id.streamMessageStasticDivider);

        this.likeCountLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners read the message field at tap time, so they follow whatever
                // setMessage stored last. Each passes the message's getTitle() as the
                // UI_PARAMS_SELECTED_MESSAGE_ID extra.
                Intent intent = new Intent(getContext(), UserLikeListActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
                context.startActivity(intent);
            }
        });

        this.commentCountLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard keeps a repeated attach from registering this view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Null or inactive events are ignored. Unlike the like button, this view does nothing when an
     * event turns inactive.
     */
    public void onEventMainThread(Summary summary) {
        if (summary != null && summary.isActive()) {
            onSummaryChanged(summary);
        }
    }

    private void onSummaryChanged(Summary summary) {
        String id = summary.text;
        // The event only decides whether to refresh; the counts are read again from the stored
        // message, not from the event.
        if (message.getTitle().equals(id)) {
            updateCounts();
        }
    }

    private void onCaptionChanged(Caption caption) {
        String id = caption.text;
        if (message.getTitle().equals(id)) {
            updateCounts();
        }
    }

    public void onEventMainThread(Caption caption) {
        if (caption != null && caption.isActive()) {
            onCaptionChanged(caption);
        }
    }
}
