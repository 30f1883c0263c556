/*
 * Header for a group page that shows the avatar, name, description, a member-count button and a
 * join/leave button. setGroup fills the views and picks the button state by checking whether
 * CacheManager's cached groups contain the group. joinClickListener disables the button, shows a
 * progress text and asks SessionManager to join or leave. Results arrive as EventBus events while
 * the view is attached: a Span is handled as a join result and a Title as a leave result. Results
 * for other group ids are ignored, and the rest restore the button.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Span;
import com.vmware.ixlerio.entity.Title;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.ui.group.activities.GroupMemberActivity;

import de.greenrobot.event.EventBus;

public class GroupHeaderView extends LinearLayout {

    private Message group;
    private GroupAvatarView avatarView;
    private TextView nameLabel;
    private TextView descLabel;
    private Button membersButton;
    private Button joinButton;
    /**
     * Built once in init and attached again by setGroup, because the sole-admin branch can replace
     * it with a lock listener.
     */
    private OnClickListener joinClickListener;

    public Message getGroup() {
        return group;
    }

    public void setGroup(Message group) {
        this.group = group;

        if(group != null) {
            avatarView.setGroup(group);
            nameLabel.setText(group.getName());

            // When the preview is null, the label keeps whatever text it already had.
            if(group.getPreview() != null) {
                descLabel.setText(group.getPreview());
            }
            membersButton.setText(getMemberCountString());

            boolean canLeave = canShowLeave(group);

            // Attaching the default listener first means a lock listener from an earlier group
            // does not stay in place.
            joinButton.setOnClickListener(joinClickListener);
            // Membership is decided by List.contains, so it depends on how Message defines equals.
            if (CacheManager.getInstance().getGroups().contains(group)) {
                applyLeaveStyle();
                if (canLeave) {
                    joinButton.setText(getContext().getString(R.string.group_leave));
                } else {
                    // The ImageSpan covers character 0 of the three leading spaces, so the lock
                    // icon is drawn with two spaces before the leave text.
                    Spannable text = new SpannableString("   " + getContext().getString(R.string.group_leave));
                    ImageSpan span = new ImageSpan(getContext(), R.drawable.icon_lock, ImageSpan.ALIGN_BASELINE);
                    text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    joinButton.setText(text);

                    // In this locked state, a tap shows an error only for the sole admin; for
                    // anyone else the tap does nothing.
                    joinButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSoleAdmin()) {
                                showAdminLeaveError();
                            }
                        }
                    });
                }
            } else if (group.isNotified()) {
                // When the group is neither a member group nor notified, the button is left
                // exactly as it was.
                applyJoinStyle();
                joinButton.setEnabled(group.isNotified());
                joinButton.setText(getContext().getString(R.string.group_join));
            }
        }
    }

    public GroupHeaderView(Context context) {
        super(context);
        init(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.view_group_header, this, true);

        avatarView = (GroupAvatarView) container.findViewById(R.id.groupHeaderAvatarView);
        nameLabel = (TextView) container.findViewById(R.id.groupHeaderNameLabel);
        descLabel = (TextView) container.findViewById(R.id.groupHeaderDescLabel);
        membersButton = (Button) container.findViewById(R.id.groupHeaderMembersButton);
        joinButton = (Button) container.findViewById(R.id.groupHeaderJoinButton);

        membersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GroupMemberActivity.class);
                // Reads the group field when the tap happens, so setGroup must have been called
                // before the button can be pressed.
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
                getContext().startActivity(intent);
            }
        });

        joinClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a result event re-enables it, so repeated taps
                // cannot send a second request.
                applyDisabledStyle();
                joinButton.setEnabled(false);

                // Uses the same membership test as setGroup. If neither branch matches, the button
                // stays disabled and no request is sent.
                if (CacheManager.getInstance().getGroups().contains(group)) {
                    joinButton.setText(R.string.group_leaving);
                    SessionManager.getInstance().leaveGroup(group.getId());
                } else if (group.isNotified()) {
                    joinButton.setText(R.string.group_joining);
                    SessionManager.getInstance().joinGroup(group.getId());
                }
            }
        };
        joinButton.setOnClickListener(joinClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check stops a repeated attach from registering the same view with the bus twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering on detach means the bus no longer holds this view or delivers events to
        // it.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean canShowLeave(Message group) {
        return group.isUnread() && !isSoleAdmin();
    }

    private boolean isSoleAdmin() {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        // The user counts as sole admin only when getTags has exactly one entry and it equals the
        // current user's id; for tags [me] the result is true, for [me, other] it is false.
        boolean isAdmin = group.getTags().contains(currentUser.getId());

        return (group.getTags().size() == 1 && isAdmin);
    }

    private void showAdminLeaveError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.error_admin_leaving_group);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        // Window features must be requested before the dialog shows its content, so this comes
        // before show().
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
        // The message view is looked up only after show(), and a null result is tolerated.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        if(messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
    }

    private boolean isDifferentGroup(String groupId) {
        // A null group, or a group with a different id, makes every result handler return without
        // doing anything.
        return group == null || !groupId.equals(group.getId());
    }

    private void onJoinSucceeded(String groupId) {
        if (isDifferentGroup(groupId)) { return; }

        joinButton.setEnabled(true);
        joinButton.setText(R.string.group_leave);
        applyLeaveStyle();
        membersButton.setText(getMemberCountString());
    }

    private void onJoinFailed(String groupId) {
        if (isDifferentGroup(groupId)) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.error_joining_group);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();

        joinButton.setEnabled(true);
        joinButton.setText(R.string.group_join);
        applyJoinStyle();
    }

    private void onLeaveSucceeded(String groupId) {
        if (isDifferentGroup(groupId)) { return; }

        // After a successful leave the group is marked hidden, in addition to switching the button
        // back to join.
        group.setHidden(true);
        joinButton.setEnabled(true);
        joinButton.setText(R.string.group_join);
        applyJoinStyle();
        membersButton.setText(getMemberCountString());
    }

    private void onLeaveFailed(String groupId) {
        if (isDifferentGroup(groupId)) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.error_leaving_group);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();

        joinButton.setEnabled(true);
        joinButton.setText(R.string.group_leave);
        applyLeaveStyle();
    }

    private String getMemberCountString() {
        // A count of 0 shows the plain members label; for example, a count of 3 uses the plural
        // string chosen for quantity 3, with 3 as its argument.
        return (group.getCount() == 0)
            ? getResources().getString(R.string.group_members)
            : getResources().getQuantityString(R.plurals.label_group_members, group.getCount(), group.getCount());
    }

    private void applyJoinStyle() {
        joinButton.setTextColor(Color.WHITE);
        joinButton.setBackgroundResource(R.drawable.green_button_selector);
    }

    private void applyLeaveStyle() {
        joinButton.setTextColor(Color.BLACK);
        joinButton.setBackgroundResource(R.drawable.normal_button_selector);
    }

    private void applyDisabledStyle() {
        joinButton.setTextColor(Color.BLACK);
        joinButton.setBackgroundResource(R.drawable.disabled_button_selector);
    }

    /**
     * EventBus calls this on the main thread. isActive selects success or failure, and the first
     * field carries the group id that is compared with the shown group.
     */
    public void onEventMainThread(Span span) {
        if(span != null) {
            if(span.isActive()) {
                onJoinSucceeded(span.first);
            } else {
                onJoinFailed(span.first);
            }
        }
    }

    /**
     * This is the leave counterpart of the Span handler, and here the text field carries the group
     * id.
     */
    public void onEventMainThread(Title title) {
        if(title != null) {
            if(title.isActive()) {
                onLeaveSucceeded(title.text);
            } else {
                onLeaveFailed(title.text);
            }
        }
    }
}
