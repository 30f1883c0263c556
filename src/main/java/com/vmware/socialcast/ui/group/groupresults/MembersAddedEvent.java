package com.vmware.socialcast.ui.group.groupresults;

public class MembersAddedEvent {
    public String groupId;
    public int status;
    public int addedCount;
    public int failedCount;

    /**
     * Result of adding members to a group; status is 1 or -1, with the added and failed counts.
     */
    public MembersAddedEvent(String groupId, int status, int addedCount, int failedCount) {
        this.groupId = groupId;
        this.status = status;
        this.addedCount = addedCount;
        this.failedCount = failedCount;
    }
}
