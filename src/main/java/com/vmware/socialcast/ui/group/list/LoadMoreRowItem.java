/*
 * Progress-bar row that holds a cursor string; its fixed id -1 makes every such row equal to the
 * others.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class LoadMoreRowItem extends AbstractRow {

	public String cursor;

	public LoadMoreRowItem(String cursor) {
		super(R.layout.load_more_data_progress_bar);
		this.cursor = cursor;
	}

    @Override
	public long getItemId() {
		return -1;
	}
}
