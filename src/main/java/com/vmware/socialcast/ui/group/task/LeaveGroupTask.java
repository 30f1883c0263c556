package com.vmware.socialcast.ui.group.task;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;

/**
 * Marks the group's chat read (last viewed now) without posting any event. Failures are only
 * printed, so the caller never learns the outcome.
 */
public class LeaveGroupTask extends BaseTask {

    private String groupId;

    public LeaveGroupTask(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void run() {
        try {
            SessionManager.getInstance().getOauthConfig().markRead(groupId);
        } catch (RestException e) {
            e.printStackTrace();
        }
    }
}
