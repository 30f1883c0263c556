package com.vmware.socialcast.ui.group.groupresults;

public class GroupJoinEvent {
    public String groupId;
    public int status;
    public String message;
    public String requestTag;

    /**
     * Result of a notification-setting update: the chat stream id, 1 (ok) or 2 (failed),
     * the setting key and the request tag, stored as passed.
     */
    public GroupJoinEvent(String groupId, int status, String message, String requestTag) {
        this.groupId = groupId;
        this.status = status;
        this.message = message;
        this.requestTag = requestTag;
    }
}
