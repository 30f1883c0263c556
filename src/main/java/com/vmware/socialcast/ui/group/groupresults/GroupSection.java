/*
 * Pairs a position with a GroupOption list. The constructor replaces the default empty ArrayList
 * with the list passed in, so a null argument leaves options null.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.ui.group.supportClasses.GroupOption;

import java.util.ArrayList;
import java.util.List;

public class GroupSection  {
    public int position;
    public List<GroupOption> options = new ArrayList<>();

    public GroupSection(List<GroupOption> options, int position) {
        this.options = options;
        this.position = position;
    }
}
