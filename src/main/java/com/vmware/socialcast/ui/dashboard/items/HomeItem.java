/*
 * Dashboard row for the home entry, using the home layout and id -1.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.ixlerio.R;

public class HomeItem extends DashboardItem {

	public HomeItem() {
		super(R.layout.home_dashboard_layout);
	}

	@Override
	public long getItemId() {
		return -1;
	}
}
