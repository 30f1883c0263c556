/*
 * Renders a flat list of User search results, each row with an avatar and name and, for hidden
 * users, a coloured status dot after the name. The caller's list is kept as users and read for the
 * count, lookup and binding, and item ids are positions. A row view is inflated once and then
 * reused through a holder kept in the view's tag.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.List;

public class UserSearchAdapter extends ArrayAdapter {
    protected Context context;
    protected List<User> users;

    @SuppressWarnings("unchecked")
    public UserSearchAdapter(Context context, List<User> list) {
        super(context, 0, list);
        this.context = context;
        users = list;
    }

    public User getUser(int index) {
        User obj = users.get(index);
        return obj;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int postion) {
        // Returns the same User as getUser, typed as Object for the base adapter.
        return getUser(postion);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = users.get(position);

        UserViewHolder holder;
        if (convertView == null) {
            holder = new UserViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.view_search_user, null);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.searchPeopleUserNameLabel);
            holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.user_avatar_frame);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        AvatarBadgeBinder.bindUserAvatar(getContext(), holder.avatarFrame, user);
        holder.nameLabel.setText(user.getName());

        // Hidden read-only users get a green dot and other hidden users a grey one. Visible users
        // lose any dot left on a recycled row.
        if (user.isHidden()) {
            if (user.isReadOnly()) {
                setStatusDrawable(context.getResources().getDrawable(R.drawable.green_dot_shape), holder);
            } else {
                setStatusDrawable(context.getResources().getDrawable(R.drawable.gray_dot_shape), holder);
            }
        } else {
            holder.nameLabel.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    private void setStatusDrawable(Drawable statusDrawable, UserViewHolder holder) {
        // setCompoundDrawables uses the bounds as they are, so they are set here: 30 by 30 pixels,
        // on the right, 10 pixels from the text.
        statusDrawable.setBounds(0, 0, 30, 30);
        holder.nameLabel.setCompoundDrawablePadding(10);
        holder.nameLabel.setCompoundDrawables(null, null, statusDrawable, null);
    }

    static class UserViewHolder {
        public FrameLayout avatarFrame;
        public TextView nameLabel;
    }
}
