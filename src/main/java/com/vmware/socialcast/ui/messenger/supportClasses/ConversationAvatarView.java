/*
 * Draws a conversation avatar as two stacked children: an image that fills the view and a small
 * badge pinned to its top-right corner. setConversation picks the image source and toggles the
 * badge. All three constructors build both children first, so setConversation can be called on any
 * instance.
 */
package com.vmware.socialcast.ui.messenger.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.ui.common.widgets.ScImageView;

public class ConversationAvatarView extends RelativeLayout {

    protected Conversation conversation;
    private ImageView privateBadge;
    private ScImageView avatarImage;

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * The image URL is cleared first, so a null conversation leaves no image URL set. A
     * system-default avatar uses the bundled drawable, and any other avatar loads from the
     * conversation's URL; the lock badge shows only for private conversations.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        avatarImage.setImageUrl(null);
        if (conversation != null) {
            if (conversation.isSystemDefaultAvatar()) {
                avatarImage.setImageResource(R.drawable.avatar_pm);
            } else {
                avatarImage.setImageUrl(conversation.getAvatarUrl());
            }
        }

        if (conversation != null && conversation.isPrivate()) {
            privateBadge.setVisibility(View.VISIBLE);
            privateBadge.setImageResource(R.drawable.overlay_private);
        } else {
            // INVISIBLE, not GONE, so the badge keeps its place in the layout.
            privateBadge.setVisibility(View.INVISIBLE);
        }
    }

    public ConversationAvatarView(Context context) {
        super(context);
        initViews(context);
    }

    public ConversationAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ConversationAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    protected void initViews(Context context) {

        // avatar imageview
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        avatarImage = new ScImageView(context);
        avatarImage.setLayoutParams(layoutParams);
        addView(avatarImage);

        LayoutParams badgeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        privateBadge = new ImageView(context);
        privateBadge.setLayoutParams(badgeLayoutParams);
        // lock
        privateBadge.setVisibility(View.INVISIBLE);
        // Added after the avatar, so RelativeLayout draws the badge on top of it.
        addView(privateBadge);
    }
}
