/*
 * Binds a plain section heading row from a SectionHeaderItem. The constructor finds the title view
 * once, and each bind fills the title resource's format placeholder with the group word for
 * restricted communities or the space word otherwise. It adds no click handling and no indicators.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.SectionHeaderItem;
import com.vmware.socialcast.ui.utils.UserStatus;

public class SectionTitleRenderer extends DashboardViewHolder
{
    private TextView sectionTitle;

    public SectionTitleRenderer(View itemView, DashboardAdapter adapter)
    {
        super(itemView, adapter);

        sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
    }

    @Override
    public void bind(DashboardItem item)
    {
        // Binding any other item type throws ClassCastException.
        SectionHeaderItem sectionItem = (SectionHeaderItem) item;
        int title = sectionItem.titleRes;
        if (UserStatus.isCurrentCommunityRestricted())
        {
            sectionTitle.setText(String.format(SocialcastApplication.getInstance().getResources().getString(title), SocialcastApplication.getInstance().getResources().getString(R.string.variable_group)));
        }
        else
        {
            sectionTitle.setText(String.format(SocialcastApplication.getInstance().getResources().getString(title), SocialcastApplication.getInstance().getResources().getString(R.string.variable_space)));
        }
    }
}
