/*
 * Renders a flat list of Group2 search results, each row showing the group's thumbnail and name.
 * The same list object is given to the base adapter and kept in groups. Count, item lookup and
 * views all read groups directly, and item ids are just positions.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.List;

public class GroupSearchAdapter extends ArrayAdapter {
    protected Context context;
    protected List<Group2> groups;

    @SuppressWarnings("unchecked")
    public GroupSearchAdapter(Context context, List<Group2> list) {
        super(context, 0, list);
        this.context = context;
        // Keeps the caller's list itself, so the row count follows that list.
        groups = list;
    }

    public Group2 getGroup(int index) {
        Group2 obj = groups.get(index);
        return obj;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int postion) {
        // Returns the same Group2 as getGroup, typed as Object for the base adapter.
        return getGroup(postion);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Group2 group = groups.get(position);

        GroupViewHolder holder;
        // A new row is inflated without a parent and stores its holder in the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new GroupViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.view_search_group, null);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.searchGroupsUserNameLabel);
            holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.group_avatar_frame);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Thumbnail and name are set on every bind, recycled or not.
        AvatarBadgeBinder.bindGroupThumbnail(getContext(), holder.avatarFrame, group);
        holder.nameLabel.setText(group.getName());
        return convertView;
    }

    static class GroupViewHolder {
        public FrameLayout avatarFrame;
        public TextView nameLabel;
    }
}
