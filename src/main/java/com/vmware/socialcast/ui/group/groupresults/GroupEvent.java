/*
 * Holds a label with an int position and a long timestamp, all set by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupEvent {
    public String label;
    public int position;
    public long timestamp;
    public GroupEvent(String label, int position, long timestamp) {
        this.label = label;
        this.position = position;
        this.timestamp = timestamp;
    }
}
