/*
 * Section header row for the main dashboard views; the controller sets its expanded flag from
 * unread counts.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.ixlerio.R;

public class SectionItem extends DashboardItem {
	public int titleRes;
	public String sectionKey;
	public boolean showHeader;
	private boolean expanded;
	
	public SectionItem(int titleRes, String sectionKey, boolean showHeader) {
		super(R.layout.section_dashboard_layout);
		this.titleRes = titleRes;
		this.sectionKey = sectionKey;
		this.showHeader = showHeader;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public boolean getExpanded() {
		return expanded;
	}

	@Override
	public long getItemId() {
		// Ids by title are -3 for public, -4 for private and -5 for any other title, distinct from
		// the other fixed row ids.
		long itemId = -5;
		switch(titleRes) {
		case R.string.public_section:
			itemId = -3;
			break;
		case R.string.private_section:
			itemId = -4;
			break;
		}
		return itemId;
	}
}
