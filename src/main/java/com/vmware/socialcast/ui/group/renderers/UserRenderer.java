/*
 * Shows one member row in a members list: the user's avatar, name and job title taken from a
 * UserRowItem. The constructor sets up the row-wide tap and long-press handlers. These look up the
 * row in the adapter's item list by the holder's current position at event time, so they stay
 * correct after rows move. bindHeader only fills the views and sets the avatar tap.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.group.list.AbstractRow;
import com.vmware.socialcast.ui.group.list.UserRowItem;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

public class UserRenderer extends GroupHeaderHolder {

    private TextView userName;
    private FrameLayout avatarFrame;
    private TextView userTitle;


    private Context context;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;

    /**
     * A row tap passes the row to memberClickListener.onMemberClick, and a long press passes it to
     * memberFilter.matches. Both skip the lookup when the position is -1. The long press consumes
     * the event in every case, including when the position is -1.
     */
    public UserRenderer(View itemView, final MembersAdapter adapter, final MembersAdapter.MemberClickListener memberClickListener, final MembersAdapter.MemberFilter memberFilter) {
        super(itemView);

        context = itemView.getContext();
        headerAdapter = adapter;

        userName = (TextView) itemView.findViewById(R.id.user_name);
        avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);
        userTitle = (TextView) itemView.findViewById(R.id.user_title);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getPosition();
                if (position != -1) {
                    AbstractRow item = (AbstractRow) adapter.getItems().get(position);
                    memberClickListener.onMemberClick(item);
                }
            }
        };

        itemView.setOnClickListener(clickListener);

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getPosition();
                if (position != -1) {
                    AbstractRow item = (AbstractRow) adapter.getItems().get(position);
                    memberFilter.matches(item);
                }
                return true;
            }
        };

        itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindHeader(AbstractRow rowItem) {
        UserRowItem userRowItem = (UserRowItem) rowItem;
        // The row's user must be a User2, or the cast throws.
        final User2 user = (User2) userRowItem.getUser();
        // The avatar has its own tap, which dispatches the user's service action instead of the
        // row-wide member click.
        AvatarBadgeBinder.bindUserAvatar(context, avatarFrame, user);
        avatarFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(context, user.getId());
            }
        });

        userName.setText(user.getName());
        userTitle.setText(user.getJobTitle());
    }
}
