/*
 * Sends four boolean preference flags for a user through updateUserPreferences on a background
 * BaseTask, and posts the outcome as a UserNameItem on the default EventBus. The flags go to the
 * request in constructor order, first to fourth, whatever order the fields are declared in. A
 * request error posts FAILURE and returns. A non-empty response posts SUCCESS carrying it, and an
 * empty one posts FAILURE with null.
 */
package com.vmware.ixlerio.ui.user.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import com.vmware.socialcast.ui.user.items.UserNameItem;

public class UserPreferencesLoadTask extends BaseTask {

    /**
     * The false defaults are always overwritten, because the only constructor assigns all four
     * flags.
     */
    private boolean secondFlag=false,fourthFlag=false,thirdFlag=false,firstFlag=false;
    private String userId;

    public UserPreferencesLoadTask(String userId, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
        this.userId = userId;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
    }

    @Override
    public void run() {
        String result = String.valueOf("");
        try {
            result = SessionManager.getInstance().getOauthConfig().updateUserPreferences(userId,firstFlag,secondFlag,thirdFlag,fourthFlag);
        } catch (RestException | IOException e) {
            EventBus.getDefault().post(new UserNameItem(
                            null,
                            UserNameItem.FAILURE)
            );
            e.printStackTrace();
            // Without this return, the failure event above would be followed by a second event
            // from the length check below.
            return;
        }

        if(result.length() > 0)
        EventBus.getDefault().post(new UserNameItem(
                        result,
                        UserNameItem.SUCCESS)
        );
        else
            EventBus.getDefault().post(new UserNameItem(
                            null,
                            UserNameItem.FAILURE)
            );
    }
}
