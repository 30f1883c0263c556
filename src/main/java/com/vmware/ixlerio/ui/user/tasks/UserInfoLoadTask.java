/*
 * Sends an out-of-office update built from a key, a value and an extra string on a background
 * BaseTask, and reports the result as a UserIdItem on the default EventBus. A RestException or
 * IOException posts FAILURE and returns early. Otherwise a non-empty response posts SUCCESS
 * carrying the response, and an empty one posts FAILURE with null.
 */
package com.vmware.ixlerio.ui.user.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import com.vmware.socialcast.ui.user.items.UserIdItem;

public class UserInfoLoadTask extends BaseTask {

    private String key;
    private String value;
    private String extra;

    public UserInfoLoadTask(String key, String value, String extra) {
        this.value = value;
        this.extra = extra;
        this.key = key;
    }

    @Override
    public void run() {
        String result = String.valueOf("");
        try {
            result = SessionManager.getInstance().getOauthConfig().updateOutOfOffice(key, value, extra);
        } catch (RestException | IOException e) {
            EventBus.getDefault().post(new UserIdItem(
                            null,
                            UserIdItem.FAILURE)
            );
            e.printStackTrace();
            // Returning here stops the length check below from posting a second event for the same
            // run.
            return;
        }
        if(result.length() > 0)
        EventBus.getDefault().post(new UserIdItem(
                        result,
                        UserIdItem.SUCCESS)
        );
        else
            EventBus.getDefault().post(new UserIdItem(
                            null,
                            UserIdItem.FAILURE)
            );
    }
}
