/*
 * Renders a header row that shows the string passed as the entity. A convertView whose tag is a
 * HeaderHolder is reused and only has its text updated. Otherwise a new header layout is inflated
 * and tagged with a fresh holder.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

public class DashboardHeaderRenderer extends ActivityRenderer {

    @Override
    public View render(final Object entity, int position, View convertView) {

        final String category = (String) entity;
        HeaderHolder holder = null;
        LayoutInflater inflater = null;
        // The holder is assigned inside the condition. A missing view or a missing tag forces
        // inflation, and a tag of some other type would throw ClassCastException.
        if (convertView == null || (holder = (HeaderHolder) convertView.getTag()) == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root leaves layout params unset; callers such as the
            // expandable adapter set them.
            convertView = inflater.inflate(R.layout.renderer_dashboard_listview_header, null);
            holder = new HeaderHolder();
            holder.label = (TextView) convertView.findViewById(R.id.dashboardHeaderView);
            convertView.setTag(holder);
        }
        if (holder != null) {
            holder.label.setText(category);
        } else {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_dashboard_listview_header, null);
            holder = new HeaderHolder();
            holder.label = (TextView) convertView.findViewById(R.id.dashboardHeaderView);
            convertView.setTag(holder);
            holder.label.setText(category);
        }
        return convertView;
    }

    static class HeaderHolder {

        public TextView label;
    }
}
