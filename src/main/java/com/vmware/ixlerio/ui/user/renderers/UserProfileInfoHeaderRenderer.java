/*
 * Renders a section header for the profile info list from a plain String label, and picks the
 * header's icon by the label text. Row views are inflated once and cached in a ViewHolder tag, so
 * recycled rows skip the view lookup.
 */
package com.vmware.ixlerio.ui.user.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

public class UserProfileInfoHeaderRenderer extends ActivityRenderer {

    @Override
    public View render(Object dataItem, int position, View convertView) {
        // The data item must be a String. Any other type fails here with a ClassCastException
        // before any view work is done.
        String label = (String) dataItem;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_user_info_header, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.userInfoHeaderLabel);
            holder.icon = (ImageView) convertView.findViewById(R.id.userInfoHeaderIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The match is exact and case-sensitive. Because the literal comes first, a null label
        // does not throw and gets the contact icon, as do "About" and every other text.
        if("ABOUT".equals(label)) {
            holder.icon.setImageResource(R.drawable.profile_info_about);
        } else {
            holder.icon.setImageResource(R.drawable.profile_info_contact);
        }
        holder.label.setText(label);

        return convertView;
    }

    static class ViewHolder {
        public TextView label;
        public ImageView icon;
    }
}
