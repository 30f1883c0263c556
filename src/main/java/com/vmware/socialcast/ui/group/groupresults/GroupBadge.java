/*
 * Holds a name with an int count, both set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupBadge {
    public String name;
    public int count;
    public GroupBadge(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
