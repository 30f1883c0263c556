/*
 * Search result that wraps a User and is identified by the user's numeric id.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;

public class SearchMemberItem extends AbstractSearchItem {

	private User user;

	public SearchMemberItem(User user) {
		super(R.layout.view_search_group_members);
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	@Override
	public long getItemId() {
		// -1 covers a null user or an id that is not a decimal long, so all such items are equal
		// to each other.
		long itemId = -1;
		try {
			if (user != null) {
				itemId = Long.parseLong(user.getId());
			}
		} catch (NumberFormatException e) {
			// a non-numeric id keeps -1
		}
		return itemId;
	}
}
