/*
 * Chat entry that wraps a ChatMessage plus a selected flag; its id is the message title parsed as
 * a long, or the timestamp when the title is null and the timestamp is nonzero.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.ChatMessage;

public class MessageItem extends AbstractItem {

	private ChatMessage message;
	private boolean selected;

	public MessageItem(ChatMessage message) {
		super(R.layout.basic_chat_item_layout);
		this.message = message;
	}

	public ChatMessage getMessage() {
		return message;
	}

	@Override
	public long getItemId() {
		long returnId;
		if (message.getTitle() == null && message.getTimestamp() != 0) {
			// no server id yet: fall back to the local id
			returnId = message.getTimestamp();
		} else {
			// The title must be a decimal long here, e.g. "42" gives id 42.
			returnId = Long.parseLong(message.getTitle());
		}
		return returnId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Replacing the message can change getItemId, and with it equals and hashCode.
	 */
	public void setMessage(ChatMessage newMessage) {
		message = newMessage;
	}
}
