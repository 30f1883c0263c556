/*
 * Queues the out-of-office save as a UserInfoLoadTask, where empty date strings clear the period.
 * It closes the screen through ActivityFinisher once a non-null reply arrives.
 */
package com.vmware.socialcast.ui.user.activities;

import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.ixlerio.ui.user.tasks.UserInfoLoadTask;

public class UserStatusPresenter {

    private ActivityFinisher finisher;

    public UserStatusPresenter(ActivityFinisher finisher) {
        this.finisher = finisher;
    }

    public void submitOutOfOffice(String userId, String fromDateIso, String toDateIso) {
        UserInfoLoadTask task = new UserInfoLoadTask(userId, fromDateIso, toDateIso);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    /**
     * A null reply leaves the screen open.
     */
    public void onOutOfOfficeSaved(String response) {
        if (response != null) {
            finisher.onBack();
        }
    }
}
