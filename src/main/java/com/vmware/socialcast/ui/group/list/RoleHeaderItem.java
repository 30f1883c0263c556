/*
 * Header row for a member role, with a count.
 */
package com.vmware.socialcast.ui.group.list;

import com.ixlerio.R;

public class RoleHeaderItem extends AbstractRow {

	public String role;
	public int count;
	public static String adminRole = "Admin";
	public static String memberRole = "Member";

	public RoleHeaderItem(String role, int count) {
		super(R.layout.members_role_header_layout);
		this.role = role;
		this.count = count;
	}

	@Override
	public long getItemId() {
		// An exact match on "Admin" gives -2; anything else, including "admin" or null, gives -3,
		// and calling equals on the constant avoids a null dereference.
		return adminRole.equals(role) ? -2 : -3;
	}

}
