/*
 * Row holder for Home: a click selects id -1, redraws every row so the highlight moves, then asks
 * the hosting context to open sub-tab 0.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.view.View;

import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.util.Logger;

public class HomeDashboardViewHolder extends DashboardViewHolder {


    public HomeDashboardViewHolder(View itemView, final DashboardAdapter adapter) {
        super(itemView, adapter);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("V4Dashboard", "HomeDashboardItem clicked");
                adapter.selectItem(-1, "Home");
                adapter.notifyDataSetChanged();
                ((DashboardFragment.NavigationListener) HomeDashboardViewHolder.this.itemView.getContext()).openSubTab(0);
            }
        });
    }
}
