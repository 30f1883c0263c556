/*
 * Mutable holder for a dashboard list's filter text, selected position, item count and loading
 * flag; itemCount has no setter and is assigned directly.
 */
package com.vmware.socialcast.ui.dashboard.items;

public class DashboardViewState {
	public String filterText;
	public int selectedPosition;
	public int itemCount;
	public boolean loading;
	
	public DashboardViewState() {}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public void setFilterText(String text) {
		this.filterText = text;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
