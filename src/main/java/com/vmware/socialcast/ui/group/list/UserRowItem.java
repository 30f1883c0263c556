/*
 * Row that wraps a User in the users row layout and is identified by the user's id parsed as a
 * long, so a null user or a non-numeric id throws.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;

public class UserRowItem extends AbstractRow {

	protected User user;

	public UserRowItem(User user) {
		super(R.layout.users_row_layout);
		this.user = user;
	}

	@Override
	public int getLayoutRes() {
		return layoutRes;
	}

	@Override
	public long getItemId() {
		return Long.parseLong(user.getId());
	}

	public User getUser() {
		return user;
	}

}
