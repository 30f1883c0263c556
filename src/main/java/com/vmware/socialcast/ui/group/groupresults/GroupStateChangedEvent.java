package com.vmware.socialcast.ui.group.groupresults;

public class GroupStateChangedEvent {
    public String groupId;
    public String userId;
    public String userName;
    public int status;

    /**
     * Result of removing a member from a group; status is 1 or -1.
     */
    public GroupStateChangedEvent(String groupId, String userId, String userName, int status) {
        this.groupId = groupId;
        this.userId = userId;
        this.userName = userName;
        this.status = status;
    }
}
