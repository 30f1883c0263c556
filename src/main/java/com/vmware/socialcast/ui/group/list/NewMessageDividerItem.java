/*
 * Divider that marks new messages, carries a label and uses its timestamp as its id, so it equals
 * any AbstractItem with that same id value.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class NewMessageDividerItem extends AbstractItem {

	private long timestamp;
	private String label;

    public NewMessageDividerItem(long timestamp, String label) {
		super(R.layout.new_message_divider_layout);
		this.timestamp = timestamp;
    	this.label = label;
    }

	@Override
	public long getItemId() {
		return timestamp;
	}

    public String getLabel() {
    	return label;
    }
}
