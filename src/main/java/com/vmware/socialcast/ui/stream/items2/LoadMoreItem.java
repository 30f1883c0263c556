/*
 * Placeholder list row that shows the load-more progress bar and always reports the fixed item id
 * -1.
 */
package com.vmware.socialcast.ui.stream.items2;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.list.ListItem;

public class LoadMoreItem extends ListItem {

    public LoadMoreItem() {
        super(R.layout.load_more_data_progress_bar);
    }

    @Override
    public long getItemId() {
        return -1;
    }
}
