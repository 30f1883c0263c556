/*
 * Dashboard row for notifications, using its own layout and the fixed id -2.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.ixlerio.R;

public class NotificationsItem extends DashboardItem {

	public NotificationsItem() {
		super(R.layout.notifications_dashboard_layout);
	}

	@Override
	public long getItemId() {
		return -2;
	}
}
