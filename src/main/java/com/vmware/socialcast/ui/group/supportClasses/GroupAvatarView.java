/*
 * Draws a group's avatar with two overlays in a RelativeLayout: a corner badge for private or
 * external-contributor groups and a full-width archived strip along the bottom. init builds all
 * three child views in code, and every constructor calls it before any setter can run. setGroup
 * picks the largest image URL available and sets the badge and border from the group's kind and
 * visibility. The show…Icon methods display a fixed navigation icon instead, and onSizeChanged
 * picks the large or small archived overlay from the view's width.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.widgets.ScImageView;
import com.vmware.socialcast.ui.utils.UserStatus;

public class GroupAvatarView extends RelativeLayout {

    /**
     * May be null; setGroup then clears only the image URL and leaves the badges and border as
     * they were.
     */
    protected Message group;

    private ScImageView avatarImage;
    private ImageView privateBadge;
    private ImageView archivedBadge;

    /**
     * Tapping is enabled by default.
     */
    private boolean tapEnabled = true;

    /* ============================ Constructors =================================== */

    public GroupAvatarView(Context context) {
        super(context);
        init(context);
    }

    public GroupAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setTapEnabled(boolean flag) {
        tapEnabled = flag;
    }

    public Message getGroup() {
        return group;
    }

    public void setGroup(Message group) {
        this.group = group;

        // The URL is cleared before any branch runs, so the previous URL is not left set when a
        // drawable resource is used instead.
        avatarImage.setImageUrl(null);
        if(null != group) {

            // Sizes are tried from largest to smallest, then the original, and the first non-null
            // one wins; with only square45 and original present, square45 is used. With no extras
            // or no URLs at all, the default group drawable is shown.
            if (group.getExtras() == null) {
                avatarImage.setImageResource(R.drawable.avatar_group);
            } else if (group.getExtras().getSquare140() != null) {
                avatarImage.setImageUrl(group.getExtras().getSquare140().toString());

            } else if (group.getExtras().getSquare70() != null) {
                avatarImage.setImageUrl(group.getExtras().getSquare70().toString());

            } else if (group.getExtras().getSquare45() != null) {
                avatarImage.setImageUrl(group.getExtras().getSquare45().toString());

            } else if (group.getExtras().getSquare30() != null) {
                avatarImage.setImageUrl(group.getExtras().getSquare30().toString());

            } else if (group.getExtras().getOriginal() != null) {
                avatarImage.setImageUrl(group.getExtras().getOriginal().toString());

            } else {
                avatarImage.setImageResource(R.drawable.avatar_group);
            }
            // PRIVATE shows the private overlay without a border; EXTERNAL_CONTRIBUTOR depends on
            // whether social chat is active; every other kind hides the badge and removes the
            // border.
            if (Group2.GroupPermission.PRIVATE.equals(group.getKind())) {
                privateBadge.setVisibility(View.VISIBLE);
                privateBadge.setImageResource(R.drawable.overlay_private);
                avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_no_border));
            } else if(Group2.GroupPermission.EXTERNAL_CONTRIBUTOR.equals(group.getKind())) {
                // With social chat active, the external-contributor state is shown as a coloured
                // border with no badge; otherwise it is shown as the overlay_ec badge.
                if(UserStatus.isSocialChatActive()) {
                    privateBadge.setVisibility(View.GONE);
                    avatarImage.setBorderColor(getContext().getResources().getColor(R.color.external_contributor_color));
                    avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_border));
                } else {
                    privateBadge.setVisibility(View.VISIBLE);
                    privateBadge.setImageResource(R.drawable.overlay_ec);
                    avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_no_border));
                }
            } else {
                avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_no_border));
                privateBadge.setVisibility(View.INVISIBLE);
            }
            // Only makes the strip visible; which archived image it shows is set in onSizeChanged.
            if(Group2.GroupState.ARCHIVED.equals(group.getVisibility())) {
                archivedBadge.setVisibility(View.VISIBLE);
            } else {
                archivedBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /* ====================== Predefined Group Avatars ================================= */

    public void showHomeIcon() {
        // Each navigation icon hides only the private badge; the archived strip and the border
        // keep whatever setGroup last set.
        avatarImage.setImageResource(R.drawable.nav_icon_home);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showMentionIcon() {
        avatarImage.setImageResource(R.drawable.nav_icon_mention);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showBookmarkedIcon() {
        avatarImage.setImageResource(R.drawable.nav_icon_bookmarked);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showSentIcon() {
        avatarImage.setImageResource(R.drawable.nav_icon_sent);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showCompanyIcon() {
        avatarImage.setImageResource(R.drawable.nav_icon_company);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showRecommendedIcon() {
        avatarImage.setImageResource(R.drawable.nav_icon_recommended);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    public void showCustomStreamIcon(){
        avatarImage.setImageResource(R.drawable.nav_icon_customstream);
        privateBadge.setVisibility(View.INVISIBLE);
    }

    /* ============================ Private Method ============================== */

    protected void init(Context context) {

        // layout params.
        RelativeLayout.LayoutParams avatarParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

        // image view.
        avatarImage = new ScImageView(context);
        avatarImage.setLayoutParams(avatarParams);
        // Added first, so the badges added later are drawn on top of the avatar.
        addView(avatarImage);

        RelativeLayout.LayoutParams newBadgeParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // add private badge.
        newBadgeParams.addRule(ALIGN_PARENT_RIGHT);
        // Together with ALIGN_PARENT_RIGHT, this pins the private badge to the top-right corner.
        newBadgeParams.addRule(ALIGN_PARENT_TOP);
        privateBadge = new ImageView(context);
        privateBadge.setLayoutParams(newBadgeParams);
        privateBadge.setVisibility(View.INVISIBLE);
        addView(privateBadge);

        // layout params.
        LayoutParams archivedBadgeParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // The archived strip spans the full width and sits on the bottom edge.
        archivedBadgeParams.addRule(ALIGN_PARENT_BOTTOM);

        // add archived badge.
        archivedBadge = new ImageView(context);
        archivedBadge.setLayoutParams(archivedBadgeParams);
        archivedBadge.setVisibility(View.INVISIBLE);
        addView(archivedBadge);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tapEnabled && group==null) {
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Skipped while the width is 0, which avoids choosing an overlay before the view has been
        // measured.
        if (null != archivedBadge && null != getContext() && 0 != w) {

            int dpValue = (int)DisplayUtils.toDp(getContext(), w);

            // The threshold is strict: a width of 80 dp gets the full overlay, while exactly 75 dp
            // gets the small one.
            if (dpValue > 75) {
                 archivedBadge.setImageResource(R.drawable.overlay_archived);
            } else {
                 archivedBadge.setImageResource(R.drawable.overlay_archived_small);
            }
        }
    }
}
