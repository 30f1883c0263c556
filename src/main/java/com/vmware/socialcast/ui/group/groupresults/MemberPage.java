/*
 * One page of members and pending users with a page number. The constructor's lists replace the
 * empty defaults, so null arguments leave the fields null.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.User;

import java.util.ArrayList;
import java.util.List;

public class MemberPage {
    public List<User> members = new ArrayList<>();
    public List<User> pending = new ArrayList<>();
    public int page;

    public MemberPage(List<User> members, List<User> pending, int page) {
        this.members = members;
        this.pending = pending;
        this.page = page;
    }
}
