/*
 * Text-only section header used in search results. Its id depends on the title resource: -6 for
 * public, -7 for private, and -8 for any other title, including one-to-one.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.ixlerio.R;

public class SectionHeaderItem extends DashboardItem {
	public int titleRes;
	public String sectionKey;
	
	public SectionHeaderItem(int titleRes, String sectionKey) {
		super(R.layout.section_layout_text_only);
		this.titleRes = titleRes;
		this.sectionKey = sectionKey;
	}

	@Override
	public long getItemId() {
		long itemId = -8;
		switch(titleRes) {
		case R.string.public_section:
			itemId = -6;
			break;
		case R.string.private_section:
			itemId = -7;
			break;
		}
		return itemId;
	}
}
