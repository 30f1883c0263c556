/*
 * Holds a topic name and a count, both filled by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupTopic  {
    public String name;
    public int count;

    public GroupTopic(String name, String subtitle, int count) {
        this.name = name;
        this.count = count;
    }
}
