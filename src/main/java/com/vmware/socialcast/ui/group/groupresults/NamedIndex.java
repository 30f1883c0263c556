/*
 * Pairs a name with an int index, both set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class NamedIndex {
    public String name;
    public int index;

    public NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
