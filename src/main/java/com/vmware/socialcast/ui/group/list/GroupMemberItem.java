/*
 * Member row that wraps a Message as its user and is compared by the user's numeric id; its int
 * state defaults to 0 and is only stored here.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;

public class GroupMemberItem {

	protected int layoutRes;
	protected Message user;

	private int state = 0;

	/**
	 * This constructor leaves user null, so a subclass built this way must override getItemId, as
	 * LoadMoreMemberItem does.
	 */
	public GroupMemberItem(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public GroupMemberItem(Message member) {
		this.layoutRes = R.layout.group_existing_row_layout;
		this.user = member;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	public long getItemId() {
		// The user must be non-null and its id a decimal long, e.g. "42" gives 42.
		return Long.parseLong(user.getId());
	}

	public Message getUser() {
		return user;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GroupMemberItem && ((GroupMemberItem) o).getItemId() == getItemId();
	}

	@Override
	public int hashCode() {
		return Long.valueOf(getItemId()).hashCode();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
