/*
 * Binds a list of users to rows that show each user's avatar and name. getView inflates the row
 * layout once per recycled view and keeps the name label and avatar frame in a ViewHolder stored
 * as the view's tag, so later binds skip the lookups. getItem, getCount and getItemId all read the
 * same users list given to the constructor. Tapping a row's avatar passes that row's user id to
 * AvatarBadgeBinder.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.List;

public class SearchUserAdapter extends ArrayAdapter {

    /**
     * Keeps a row's child views so a recycled row can be rebound without calling findViewById
     * again.
     */
    static class ViewHolder {
        public TextView nameLabel;
        public FrameLayout avatarFrame;
    }

    protected Context context;
    protected List<User> users;

    public Object getItem(int position) {
        return getUserAt(position);
    }

    public SearchUserAdapter(Context context, List<User> users) {
        super(context, 0, users);
        this.context = context;
        this.users = users;
    }

    public User getUserAt(int position) {
        return users.get(position);
    }

    public int getCount() {
        return users.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element must be a User2: the list is typed as User, so any other subtype fails
        // this cast.
        final User2 user = (User2) users.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.view_search_user, null);

            // populate the view holder
            viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.searchPeopleUserNameLabel);
            viewHolder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.user_avatar_frame);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AvatarBadgeBinder.bindUserAvatar(getContext(), viewHolder.avatarFrame, user);
        // The listener is replaced on every bind because a recycled row is reused for another
        // position; the old listener would still send the previous user's id.
        viewHolder.avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(getContext(), user.getId());
            }
        });

        viewHolder.nameLabel.setText(user.getName());

        return convertView;
    }
}
