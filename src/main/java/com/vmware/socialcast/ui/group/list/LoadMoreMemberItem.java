/*
 * Progress-bar member entry that carries a cursor string and has the fixed id -1.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class LoadMoreMemberItem extends GroupMemberItem {

	public String cursor;

	public LoadMoreMemberItem(String cursor) {
		super(R.layout.load_more_data_progress_bar);
		this.cursor = cursor;
	}

    @Override
	public long getItemId() {
		// This override is needed because the inherited version would parse the user id, and user
		// is null here.
		return -1;
	}
}
