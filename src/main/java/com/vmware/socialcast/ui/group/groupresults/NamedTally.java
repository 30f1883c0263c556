/*
 * Pairs a name with an int count set by the constructor; it has the same fields as NameCount.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class NamedTally {
    public String name;
    public int count;

    public NamedTally(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
