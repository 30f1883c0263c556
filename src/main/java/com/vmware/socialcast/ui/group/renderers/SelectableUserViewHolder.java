/*
 * Renders a selectable user row for AddMembersFragment, with avatar, name, checkbox and a status
 * dot for hidden users. Tapping the row asks the fragment to toggle the user at the holder's
 * adapter position and then flips the checkbox locally. bindFooter sets the checkbox from the
 * item's selected flag, keeping the view in step with the item after recycling. The avatar opens
 * the user profile only until the first bind, which swaps that listener for one that dispatches a
 * service action for the bound user.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.group.list.SelectableUserItem;
import com.vmware.socialcast.ui.group.members.AddMembersFragment;
import com.vmware.socialcast.ui.search.adapters.ChatUserSearchAdapter;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

public class SelectableUserViewHolder extends SearchHeaderHolder {
    private FrameLayout avatarFrame;
    private TextView userName;
    private AddMembersFragment fragment;
    private CheckBox memberCheckBox;
    private Activity activity;

    public SelectableUserViewHolder(View itemView, AddMembersFragment fragment,
            ChatUserSearchAdapter headerItem) {
        super(itemView);
        // The activity is captured once and used for resources, the profile intent and avatar
        // binding, so the fragment must already be attached when the holder is built.
        activity = fragment.getActivity();
        // Inherited field holding the adapter whose item list the constructor's avatar listener
        // indexes by adapter position.
        this.headerItem = headerItem;
        this.fragment = fragment;
        userName = (TextView) itemView.findViewById(R.id.user_name);
        avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);
        memberCheckBox = (CheckBox) itemView.findViewById(R.id.chk_member_selected);

        // view profile of selected user
        avatarFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the user from the adapter's list at the current position, since no item is
                // bound yet at construction; a holder without a position ignores the tap.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    User user = ((SelectableUserItem) SelectableUserViewHolder.this.headerItem
                            .getItems().get(position)).getUser();
                    if (user != null) {
                        Intent userProfileIntent = new Intent(activity,
                                UserProfileActivity.class);
                        userProfileIntent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
                        activity.startActivity(userProfileIntent);
                    }
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handleItemClick()) {
                    // Flipped only after the fragment accepted the toggle, so a holder without a
                    // position leaves the box unchanged.
                    memberCheckBox.toggle();
                }
            }
        });
    }

    @Override
    public void bindFooter(AbstractSearchItem item) {
        // Items of any other type are ignored, leaving whatever the recycled view last showed.
        if (!(item instanceof SelectableUserItem)) {
            return;
        }
        final SelectableUserItem selectableItem = (SelectableUserItem) item;

        final User user = selectableItem.getUser();

        AvatarBadgeBinder.bindUserAvatar(activity, avatarFrame, user);
        avatarFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AvatarBadgeBinder.dispatchServiceAction(activity, user.getId());
            }
        });

        userName.setText(user.getName());

        // Set on every bind because holders are reused, and the box would otherwise keep the
        // previous user's state.
        memberCheckBox.setChecked(selectableItem.isSelected());

        // Hidden users get a dot, green when read-only and gray otherwise; the else branch clears
        // it so a recycled row does not keep another user's dot.
        if (user.isHidden()) {
            if (user.isReadOnly()) {
                setStatusDot(activity.getResources().getDrawable(R.drawable.green_dot_shape));
            } else {
                setStatusDot(activity.getResources().getDrawable(R.drawable.gray_dot_shape));
            }
        } else {
            userName.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setStatusDot(Drawable statusDot) {
        // setCompoundDrawables draws with the drawable's own bounds, so a size must be set first:
        // here 30 by 30 pixels, with 10 pixels of padding from the text.
        statusDot.setBounds(0, 0, 30, 30);
        userName.setCompoundDrawablePadding(10);
        userName.setCompoundDrawables(null, null, statusDot, null);
    }

    /**
     * Returns false when the holder has no adapter position, as during a layout change or after
     * removal, so the caller skips the checkbox flip.
     */
    private boolean handleItemClick() {
        boolean handled;
        int position = getAdapterPosition();
        // Ignore clicks on a holder without an adapter position
        if (position == RecyclerView.NO_POSITION) {
            handled = false;
        } else {
            fragment.toggleUser(position);
            handled = true;
        }
        return handled;
    }
}
