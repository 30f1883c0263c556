/*
 * Base for dashboard list rows; each row carries its layout resource as view type, plus an item
 * id.
 */
package com.vmware.socialcast.ui.dashboard.items;

public abstract class DashboardItem {
	protected int viewType;

	public DashboardItem(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return this.viewType;
	}
	
	public abstract long getItemId();
}
