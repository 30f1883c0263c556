/*
 * Shows a stream message's relative timestamp, a like count and a like/unlike button, and keeps
 * the button in step with like requests. setMessage stores the Stream and calls refresh, which
 * puts the button in one of three states: like, unlike, or a disabled pending state. Before
 * calling SessionManager's likeMessage or unlikeMessage, a tap on the button first switches it to
 * the pending state, and both calls are keyed by the message's getTitle value. While attached to a
 * window the view is registered on the default EventBus. Summary and Caption events whose text
 * matches getTitle either rerun refresh or reset the button.
 */
package com.vmware.ixlerio.ui.stream.supportClasses;

import com.vmware.socialcast.ui.stream.supportClasses.BaseMessageView;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Caption;
import com.vmware.ixlerio.entity.Summary;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.user.activities.UserLikeListActivity;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;

import de.greenrobot.event.EventBus;

public class DetailMessageStatisticView extends BaseMessageView {

    /**
     * Set only through setMessage; the click listeners and event handlers read it, so they expect
     * setMessage to have run first.
     */
    private Stream message;
    private TextView timestampLabel;
    private TextView likesLabel;
    private ImageView divider;
    private Button likeButton;

    public Stream getMessage() {
        return message;
    }

    @Override
    public void setMessage(Stream message) {
        this.message = message;
        refresh();
    }

    /**
     * Does nothing unless the message, its owner and the cached current user are all present, so
     * in that case the child views keep their previous contents.
     */
    private void refresh() {
        if (message != null && message.getOwner() != null && CacheManager.getInstance().getCurrentUser() != null) {
            timestampLabel.setText(RelativeDateFormatter.formatRelativeDate(message.getCreatedAt()));

            // The button and its divider are hidden for the current user's own message and for
            // messages whose slug is "idea".
            if (message.getOwner().getId().equals(CacheManager.getInstance().getCurrentUser().getId()) || "idea".equals(message.getSlug())) {
                likeButton.setVisibility(GONE);
                divider.setVisibility(GONE);
            } else {
                likeButton.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
                // A like or unlike still in flight for this getTitle key takes priority over the
                // liked state, so the button stays disabled until an event arrives.
                if (com.vmware.socialcast.network.SessionManager.getInstance().getPendingLikeIds().contains(message.getTitle())) {
                    showPendingAction();
                } else if (message.getFeatured()) {
                    if (isLikedByCurrentUser()) {
                        showUnlikeAction();
                    } else {
                        showLikeAction();
                    }
                } else {
                    showUnlikeAction();
                }
            }

            // getSortOrder serves as the like count: 3 gives the plural label filled with 3, while
            // 0 makes the label INVISIBLE, so it still keeps its space in the layout.
            if (message.getSortOrder() != 0) {
                likesLabel.setVisibility(VISIBLE);
                likesLabel.setText(getResources().getQuantityString(R.plurals.label_likes, message.getSortOrder(), message.getSortOrder()));
            } else {
                likesLabel.setVisibility(INVISIBLE);
            }
        }
    }

    private void showLikeAction() {
        setEnabled(true);
        if (likeButton != null) {
            likeButton.setEnabled(true);
            likeButton.setText(R.string.action_like);
            likeButton.setTextColor(Color.parseColor("#0080bf"));
        }
    }

    private void showUnlikeAction() {
        setEnabled(true);
        if (likeButton != null) {
            likeButton.setEnabled(true);
            likeButton.setText(R.string.action_unlike);
            likeButton.setTextColor(Color.parseColor("#0080bf"));
        }
    }

    /**
     * Disables both this view and the button and greys the text. The wording reflects the request
     * in flight: unliking if the current user is already among the likers, liking otherwise.
     */
    private void showPendingAction() {
        setEnabled(false);
        if (likeButton != null) {
            likeButton.setEnabled(false);
            if (isLikedByCurrentUser()) {
                likeButton.setText(R.string.message_unliking);
            } else {
                likeButton.setText(R.string.message_liking);
            }
            likeButton.setTextColor(Color.parseColor("#bfbfbf"));
        }
    }


    public DetailMessageStatisticView(Context context) {
        super(context);
        initViews(context);
    }

    public DetailMessageStatisticView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    protected void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_stream_detail_message_statistics, this, true);
        timestampLabel = (TextView) findViewById(R.id.detailMessageStasticTimestampLabel);
        likeButton = (Button) findViewById(R.id.detailMessageLikeButton);
        likesLabel = (TextView) findViewById(R.id.detailMessageStasticLabel);
        divider = (ImageView) findViewById(R.id.detailMessageStasticDivider);
        // Opens the list of likers for this message, passing getTitle under
        // UI_PARAMS_SELECTED_MESSAGE_ID.
        likesLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent userLikedActivity = new Intent(getContext(), UserLikeListActivity.class);
                userLikedActivity.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
                context.startActivity(userLikedActivity);
            }
        });

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap on the user's own message does nothing, which matches refresh hiding the
                // button in that case.
                if (!message.getOwner().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                    if (message.getFeatured() && !isLikedByCurrentUser()) {
                        showPendingAction();
                        com.vmware.socialcast.network.SessionManager.getInstance().likeMessage(message.getTitle());
                    } else {
                        // Unliking needs the Liker entry's own id, so the likers are scanned for
                        // the current user. If none is found, the tap does nothing and the button
                        // stays enabled.
                        Liker user = null;
                        for (Liker liker : message.getLikers()) {
                            if (liker.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                                user = liker;
                                break;
                            }
                        }
                        if (user != null) {
                            showPendingAction();
                            com.vmware.socialcast.network.SessionManager.getInstance().unlikeMessage(message.getTitle(), user.getId());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered checks keep repeated attach or detach calls from registering or
        // unregistering the view twice.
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

    private void refreshFromLikeEvent(Summary endpointEvent) {
        if (endpointEvent.text.equals(message.getTitle())) {
            refresh();
        }
    }

    private void updateLikeFromEvent(Summary endpointEvent) {
        if (endpointEvent.text.equals(message.getTitle())) {
            // On failure the button is reset from getFeatured and the likers, without rereading
            // the pending ids.
            if (message.getFeatured() && !isLikedByCurrentUser()) {
                showLikeAction();
            } else {
                showUnlikeAction();
            }
        }
    }

    private void refreshFromStatusEvent(Caption endpointEvent) {
        if (endpointEvent.text.equals(message.getTitle())) {
            refresh();
        }
    }

    private void updateStatusFromEvent(Caption endpointEvent) {
        if (endpointEvent.text.equals(message.getTitle())) {
            if (message.getFeatured() && !isLikedByCurrentUser()) {
                showLikeAction();
            } else {
                showUnlikeAction();
            }
        }
    }

    /**
     * Linear scan of the likers comparing each liker's user id with the cached current user's id;
     * an empty list gives false.
     */
    private boolean isLikedByCurrentUser() {
        User2 user = CacheManager.getInstance().getCurrentUser();
        for (Liker liker : message.getLikers()) {
            if (liker.getUser().getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    // ---- Events ----

    public void onEventMainThread(Summary event) {
        // EventBus calls methods named onEventMainThread on the main thread, so view updates are
        // allowed here. An active Summary rebuilds everything through refresh; an inactive one
        // only resets the button.
        if (event != null) {
            if (event.isActive()) {
                refreshFromLikeEvent(event);
            } else {
                updateLikeFromEvent(event);
            }
        }
    }

    public void onEventMainThread(Caption event) {
        // Caption events follow the same split as Summary events: active ones rerun refresh,
        // inactive ones only reset the button.
        if (event != null) {
            if (event.isActive()) {
                refreshFromStatusEvent(event);
            } else {
                updateStatusFromEvent(event);
            }
        }
    }

}
