/*
 * Renders a thanks badge row from a Group, showing the group's image and name. The first render
 * inflates the layout and stores the label and ScImageView in a ViewHolder tag. Later renders of a
 * recycled row reuse them and only rebind the two values.
 */
package com.vmware.ixlerio.ui.user.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.common.widgets.ScImageView;

public class UserProfileThanksBadgeRenderer extends ActivityRenderer {

    @Override
    public View render(Object dataItem, int position, View convertView) {
        ViewHolder holder;
        Group group = (Group) dataItem;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_user_thanks_badge, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.userProfileBadgeLabel);
            holder.icon = (ScImageView) convertView.findViewById(R.id.userProfileBadgeIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both values are set on every render, so a recycled row never keeps the previous group's
        // image URL or name.
        holder.icon.setImageUrl(group.getImageUrl());

        holder.label.setText(group.getName());
        return convertView;
    }

    static class ViewHolder {
        public TextView label;
        public ScImageView icon;
    }
}
