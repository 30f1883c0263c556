/*
 * Footer entry showing a progress bar; its fixed id -1 makes all instances equal.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class LoadMoreItem extends AbstractItem {

	public LoadMoreItem() {
		super(R.layout.load_more_data_progress_bar);
	}

    @Override
	public long getItemId() {
		return -1;
	}
}
