/*
 * Holds a name and an int count, both set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class NameCount {
    public String name;
    public int count;
    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
