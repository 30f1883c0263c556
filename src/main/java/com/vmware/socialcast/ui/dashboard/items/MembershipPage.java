/*
 * Holds a list of sections alongside a total count, both exposed as public mutable fields.
 */
package com.vmware.socialcast.ui.dashboard.items;

import com.vmware.socialcast.model.Section;

import java.util.List;

public class MembershipPage {

	public List<Section> memberships;
	public int total;

	public MembershipPage(List<Section> memberships, int total) {
		this.memberships = memberships;
		this.total = total;
	}
}
