/*
 * Renders a user row in member search results, with avatar, name, job title and a status dot for
 * hidden users. Taps on the name or title open the user's profile, looked up from the search
 * adapter's items at the holder's current adapter position. The avatar also opens the profile
 * until the first bind, which replaces that listener with one that dispatches a service action for
 * the bound user. Clicks that arrive while the holder has no adapter position are dropped.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.common.widgets.SCTextView;
import com.vmware.socialcast.ui.group.list.SearchMemberItem;
import com.vmware.socialcast.ui.group.members.SearchMembersFragment;
import com.vmware.socialcast.ui.search.adapters.GroupMembersAdapter;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

/**
 * ViewHolder for Users
 */
public class UserViewHolder extends SearchItemHolder {

    private FrameLayout avatarFrame;
    private SCTextView userName;
    private SCTextView userTitle;
    private SearchMembersFragment fragment;
    private Context context;

    public UserViewHolder(View itemView, SearchMembersFragment fragment, GroupMembersAdapter adapter) {
        super(itemView);
        context = itemView.getContext();
        // Inherited field; openUserProfile indexes into this adapter's items, so adapter positions
        // must refer to that same list.
        searchAdapter = adapter;
        this.fragment = fragment;
        userName = (SCTextView) itemView.findViewById(R.id.user_name);
        userTitle = (SCTextView) itemView.findViewById(R.id.user_title);
        avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);

        // view profile of selected user
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openUserProfile(position);
                }
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick();
            }
        });

        userTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick();
            }
        });
    }

    /**
     * Casts the row at position to SearchMemberItem and, when it has a user, starts
     * UserProfileActivity from the item view's context with the user id as an extra; a null user
     * does nothing.
     */
    private void openUserProfile(int position) {
        User user = ((SearchMemberItem) searchAdapter.getItems().get(position)).getUser();
        if (user != null) {
            Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
            userProfileIntent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
            context.startActivity(userProfileIntent);
        }
    }

    @Override
    public void bindGroupSearch(SearchMemberItem item) {
        // The parameter already has this type, so the check only filters out a null item, which
        // leaves the row unchanged.
        if (item instanceof SearchMemberItem) {
            final User user = item.getUser();
            AvatarBadgeBinder.bindUserAvatar(context, avatarFrame, user);

            // Replaces the profile-opening listener set in the constructor; from now on the avatar
            // dispatches a service action for the bound user.
            avatarFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AvatarBadgeBinder.dispatchServiceAction(context, user.getId());

                }
            });

            userName.setText(user.getName());
            userTitle.setText(user.getJobTitle());

            // Same dot rules as the selectable row: green for hidden read-only users and gray for
            // other hidden users; the dot is cleared otherwise so a recycled row drops a stale
            // one.
            if (user.isHidden()) {
                if (user.isReadOnly()) {
                    setStatusDot(context.getResources().getDrawable(R.drawable.green_dot_shape));
                } else {
                    setStatusDot(context.getResources().getDrawable(R.drawable.gray_dot_shape));
                }
            } else {
                userName.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void setStatusDot(Drawable statusDot) {
        // Bounds are needed because setCompoundDrawables uses them as given: a 30 by 30 pixel dot
        // with 10 pixels of padding from the text.
        statusDot.setBounds(0, 0, 30, 30);
        userName.setCompoundDrawablePadding(10);
        userName.setCompoundDrawables(null, null, statusDot, null);
    }

    /**
     * Both the name and the title route here; the result reports whether a profile was opened,
     * which is false when the holder has no adapter position.
     */
    private boolean handleItemClick() {
        boolean handled;
        int position = getAdapterPosition();
        // Ignore clicks on a holder without an adapter position
        if (position == RecyclerView.NO_POSITION) {
            handled = false;
        } else {
            openUserProfile(position);
            handled = true;
        }
        return handled;
    }
}
