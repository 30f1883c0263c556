/*
 * List entry that wraps a User in the users row layout.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.common.list.ListItem;

public class UserItem extends ListItem {

	protected User user;

	public UserItem(User user) {
		super(R.layout.users_row_layout);
		this.user = user;
	}

	@Override
	public long getItemId() {
		// The user must be non-null with a decimal id, e.g. "17" gives 17.
		return Long.parseLong(user.getId());
	}

	public User getUser() {
		return user;
	}
}
