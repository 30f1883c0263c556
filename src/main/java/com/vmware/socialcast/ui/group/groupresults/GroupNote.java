/*
 * Holds a note body with its position, timestamp and footer; the constructor takes them in that
 * order, with footer last.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupNote {
    public String footer;
    public int position;
    public String body;
    public long timestamp;

    public GroupNote(int position, String body, long timestamp, String footer) {
        this.position = position;
        this.body = body;
        this.timestamp = timestamp;
        this.footer = footer;
    }
}
