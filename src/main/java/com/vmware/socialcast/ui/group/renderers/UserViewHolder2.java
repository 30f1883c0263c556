/*
 * Shows one user row and turns taps into navigation. The constructor finds the name, avatar and
 * title views once and installs a row click listener that maps the tapped position back into the
 * adapter's items, then opens UserProfileActivity with that user's id. bind fills the views from
 * the item's user and sets a new avatar click handler on every bind, so a recycled holder always
 * acts for the user it currently shows.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.group.list.UserItem;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

public class UserViewHolder2 extends BaseViewHolder {

    private Context context;
    protected UserListAdapter adapter;

    private TextView nameView;
    private FrameLayout avatarFrame;
    private TextView titleView;

    public UserViewHolder2(final View itemView, UserListAdapter mItemListAdapter) {
        super(itemView);
        this.context = itemView.getContext();
        this.adapter = mItemListAdapter;
        this.nameView = (TextView) itemView.findViewById(R.id.user_name);
        this.avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);
        this.titleView = (TextView) itemView.findViewById(R.id.user_title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = e();
                // A position equal to RecyclerView.NO_POSITION is ignored instead of being used as
                // an index into the list.
                if (position != RecyclerView.NO_POSITION) {
                    // Assumes the item at this position is a UserItem; load-more rows use
                    // LoadingViewHolder and never get this listener.
                    User user = ((UserItem) adapter.getItems().get(position)).getUser();
                    if (user != null) {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public void bind(ListItem item) {
        // The user must be a User2; a UserItem that holds some other User subtype makes this cast
        // throw ClassCastException.
        final User2 user = (User2) ((UserItem) item).getUser();

        AvatarBadgeBinder.bindUserAvatar(context, avatarFrame, user);

        // The listener captures the final user of this bind, so after recycling, avatar taps go to
        // the newly bound user's id.
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(UserViewHolder2.this.context, user.getId());
            }
        });

        nameView.setText(user.getName());
        titleView.setText(user.getJobTitle());
    }
}
