/*
 * Holds an invite's label, its Group2 and a count, all set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.Group2;

public class GroupInvite {
    public int count;
    public String label;
    public Group2 group;
    public GroupInvite(String label, Group2 group, int count) {
        this.group = group;
        this.count = count;
        this.label = label;
    }
}
