/*
 * Shows a like or unlike action for a stream message. Its label, icon and enabled state follow
 * three things: who owns the message, whether the cached current user already appears among its
 * likers, and whether SessionManager lists a like request as pending for it. setMessage chooses
 * the first state. A tap sends a like or unlike through SessionManager and switches to the pending
 * state. Summary and Caption events on the default EventBus whose text equals the message's
 * getTitle() then switch it to the unlike or like state. The view receives those events only while
 * it is attached to a window.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Caption;
import com.vmware.ixlerio.entity.Summary;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

public class StreamMessageLikeButton extends LinearLayout {

    public Stream getMessage() {
        return message;
    }

    public void setMessage(Stream message) {
        // The call is applied only when the message, its owner id and the cached current user id
        // are all present. Otherwise it is ignored, and both the stored message and the shown
        // state stay as they were.
        if (message != null && message.getOwner() != null && message.getOwner().getId() != null && CacheManager.getInstance().getCurrentUser() != null && CacheManager.getInstance().getCurrentUser().getId() != null) {
            this.message = message;
            // The user's own messages, and messages whose getFeatured() is false, show a disabled
            // Like. For the rest, a pending id in SessionManager takes priority over the liker
            // list, so a button set while a request is in flight stays disabled.
            if (message.getOwner().getId().equals(CacheManager.getInstance().getCurrentUser().getId()) || !message.getFeatured()) {
                showDisabledLike();
            } else {
                boolean isPendingMessage = SessionManager.getInstance().getPendingLikeIds().contains(message.getTitle());
                if (isPendingMessage) {
                    showPending();
                } else if (!isLikedByCurrentUser()) {
                    showLikeEnabled();
                } else {
                    showUnlikeEnabled();
                }
            }
        }
    }

    private ImageView likeIcon;
    private TextView likeLabel;
    private Stream message;

    public StreamMessageLikeButton(Context context) {
        super(context);
        init(context);
    }

    public StreamMessageLikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shows the same label and icon as showLikeEnabled but leaves the view disabled. The null
     * checks cover a layout that lacks the icon or label id.
     */
    private void showDisabledLike() {
        setEnabled(false);
        if (likeLabel != null) {
            likeLabel.setText(R.string.action_like);
        }
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.action_like);
        }
    }

    private void showLikeEnabled() {
        setEnabled(true);
        if (likeLabel != null) {
            likeLabel.setText(R.string.action_like);
        }
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.action_like);
        }
    }

    private void showUnlikeEnabled() {
        setEnabled(true);
        if (likeLabel != null) {
            likeLabel.setText(R.string.action_unlike);
        }
        if (likeIcon != null) {
            likeIcon.setImageResource(R.drawable.action_unlike);
        }
    }

    /**
     * Disables taps while a request is in flight. The label follows the current like state: a
     * message the user already likes reads as unliking, and any other as liking. The icon is left
     * unchanged.
     */
    private void showPending() {
        setEnabled(false);
        if (likeLabel != null) {
            boolean isLiked = isLikedByCurrentUser();
            if (isLiked) {
                likeLabel.setText(R.string.message_unliking);
            } else {
                likeLabel.setText(R.string.message_liking);
            }
        }
    }

    /**
     * Scans the message's likers and compares each liker's user id with the cached current user's
     * id. It returns false for an empty liker list, and it expects getLikers(), each liker's user
     * and the current user to be non-null.
     */
    private boolean isLikedByCurrentUser() {
        boolean isLiked = false;
        User2 currentUser = CacheManager.getInstance().getCurrentUser();
        for (Liker liker : message.getLikers()) {
            if (liker.getUser().getId().equals(currentUser.getId())) {
                isLiked = true;
                break;
            }
        }
        return isLiked;
    }

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_stream_message_like, this, true);
        likeIcon = (ImageView) view.findViewById(R.id.streamMessageLikeActionImageView);
        likeLabel = (TextView) view.findViewById(R.id.streamMessageLikeActionLabel);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on private messages or on the user's own message do nothing. An unlike
                // request needs the id of the user's own Liker, so that liker is searched for
                // again; if none is found, nothing is sent and the shown state is unchanged.
                if (!message.isPrivate() && !message.getOwner().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                    boolean isLiked = isLikedByCurrentUser();
                    if (isLiked) {
                        // Find the current user's like so it can be removed
                        Liker pendingLiker = null;
                        for (Liker liker : message.getLikers()) {
                            if (liker.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                                pendingLiker = liker;
                                break;
                            }
                        }
                        if (pendingLiker != null) {
                            // The pending state is shown before the request is sent, so the view
                            // is already disabled and further taps are ignored while it is in
                            // flight.
                            StreamMessageLikeButton.this.showPending();
                            SessionManager.getInstance().unlikeMessage(StreamMessageLikeButton.this.message.getTitle(), pendingLiker.getId());
                        }
                    } else {
                        StreamMessageLikeButton.this.showPending();
                        SessionManager.getInstance().likeMessage(message.getTitle());
                    }
                }
            }
        };
        this.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard stops a second attach from registering the same view twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a view that is off screen, and lets
        // the bus drop its reference to the view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * An active Summary whose text equals this message's getTitle() switches the button to Unlike;
     * events for other messages are ignored.
     */
    private void onSummaryActivated(Summary summary) {
        String id = summary.text;
        if (message.getTitle().equals(id)) {
            showUnlikeEnabled();
        }
    }

    /**
     * When the Summary turns inactive, Like is shown only if the message is featured and not liked
     * by the current user. Every other case, including an unfeatured message, shows Unlike.
     */
    private void onSummaryDeactivated(Summary summary) {
        String id = summary.text;
        if (message.getTitle().equals(id)) {
            if (message.getFeatured() && !isLikedByCurrentUser()) {
                showLikeEnabled();
            } else {
                showUnlikeEnabled();
            }
        }
    }

    /**
     * An active Caption for this message switches the button back to Like.
     */
    private void onCaptionActivated(Caption caption) {
        String id = caption.text;
        if (message.getTitle().equals(id)) {
            showLikeEnabled();
        }
    }

    private void onCaptionDeactivated(Caption caption) {
        String id = caption.text;
        if (message.getTitle().equals(id)) {
            if (message.getFeatured() && !isLikedByCurrentUser()) {
                showLikeEnabled();
            } else {
                showUnlikeEnabled();
            }
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the view updates here
     * run on the UI thread. Null events are ignored, and isActive() picks the activated or
     * deactivated handler.
     */
    public void onEventMainThread(Summary summary) {
        if (summary != null) {
            if (summary.isActive()) {
                onSummaryActivated(summary);
            } else {
                onSummaryDeactivated(summary);
            }
        }
    }

    public void onEventMainThread(Caption caption) {
        if (caption != null) {
            if (caption.isActive()) {
                onCaptionActivated(caption);
            } else {
                onCaptionDeactivated(caption);
            }
        }
    }
}
