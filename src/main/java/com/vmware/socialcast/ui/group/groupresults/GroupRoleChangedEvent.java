/*
 * Carries the outcome of changing one member's role in a group, with the member's id and name and
 * the new role, as public fields set once by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupRoleChangedEvent {
    public String groupId;
    public String userId;
    public String role;
    public String userName;
    public int status;

    /**
     * Result of a member role change; status is 1 or -1.
     */
    public GroupRoleChangedEvent(String groupId, String userId, String role, String userName, int status) {
        this.groupId = groupId;
        this.userId = userId;
        this.role = role;
        this.userName = userName;
        this.status = status;
    }
}
