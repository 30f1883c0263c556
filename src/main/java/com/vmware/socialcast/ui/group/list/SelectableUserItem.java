/*
 * Search entry that wraps a User with a mutable selected flag and is identified by the user id.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;

public class SelectableUserItem extends AbstractSearchItem {

	private User user;

	private boolean selected;

	public SelectableUserItem(User user) {
		super(R.layout.view_social_chat_select_users);
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	@Override
	public long getItemId() {
		// Unlike SearchMemberItem, a null user or a non-numeric id throws here instead of falling
		// back to -1.
		return Long.parseLong(user.getId());
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
