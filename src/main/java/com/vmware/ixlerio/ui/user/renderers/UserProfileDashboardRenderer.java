/*
 * Renders the dashboard header row with the current user's profile button and a settings button,
 * reusing a recycled row when the list passes one back. The first render inflates the layout and
 * caches both views in a ViewHolder stored as the row's tag. Later renders read that tag instead
 * of searching the view tree. A settings tap posts an open-settings Alert on the default EventBus,
 * and whatever subscribes decides how to react.
 */
package com.vmware.ixlerio.ui.user.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Alert;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.user.supportClasses.UserProfileDashboardButton;

import de.greenrobot.event.EventBus;

public class UserProfileDashboardRenderer extends ActivityRenderer {

    @Override
    public View render(Object dataItem, int position, View convertView) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_user_dashboard_profile, null);
            holder = new ViewHolder();
            holder.profileButton = (UserProfileDashboardButton) convertView.findViewById(R.id.dashboardUserProfileButton);
            convertView.setTag(holder);
            holder.settingsButton = (ImageButton) convertView.findViewById(R.id.dashboardSettingsButton);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The user is read from the CacheManager on every render, so a recycled row shows whoever
        // is current now, not whoever was current when the row was inflated.
        holder.profileButton.setUser(CacheManager.getInstance().getCurrentUser());

        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post((new Alert(Alert.OPEN_SETTINGS)));
            }
        });

        return convertView;
    }

    static class ViewHolder {

        public UserProfileDashboardButton profileButton;
        public ImageButton settingsButton;

    }
}
