/*
 * Divider entry that uses the date divider layout, carries a display label and takes its timestamp
 * as its id.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class DateDividerItem extends AbstractItem {

    private long timestamp;
    private String label;

    public DateDividerItem(long timestamp, String label) {
        super(R.layout.date_divider_layout);
        this.timestamp = timestamp;
        this.label = label;
    }

    @Override
    public long getItemId() {
        // The divider equals any AbstractItem with the same id value, including another divider at
        // that timestamp.
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
