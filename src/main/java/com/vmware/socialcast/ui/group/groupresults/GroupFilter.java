/*
 * Filter entry built from either a Message or a String label, each with a kind. Only the
 * four-argument constructor sets unread and selected; otherwise both start false.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.Message;

public class GroupFilter {
    public Message message;
    public int kind;
    public boolean unread;
    public String label;
    public boolean selected;

    public GroupFilter(Message message, int kind) {
        this.message = message;
        this.kind = kind;
    }
    /**
     * The label form leaves message null, and the message forms leave label null.
     */
    public GroupFilter(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }
    public GroupFilter(Message message, int kind, boolean unread, boolean selected) {
        this.message = message;
        this.kind = kind;
        this.unread = unread;
        this.selected = selected;
    }
}
