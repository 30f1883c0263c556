/*
 * Holds a setting name with an int value, both set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupSetting {
    public String name;
    public int value;

    public GroupSetting(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
