/*
 * Dashboard row wrapping one membership, drawn with the membership row layout. Its item id is the
 * membership's memberOfId, and its title is copied from the membership's section field.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.ixlerio.R;
import com.vmware.socialcast.model.Membership;

public class MembershipItem extends DashboardItem {
	private Membership membership;
	private String title;
	
	public MembershipItem(Membership membership) {
		super(R.layout.membership_row_layout);
		this.membership = membership;
		this.title = membership.section;
	}
	
	public Membership getMembership() {
		return membership;
	}

	@Override
	public long getItemId() {
		return membership.memberOfId;
	}
}
