/*
 * Uploads a new avatar image for a user on a background BaseTask and reports the outcome on the
 * default EventBus as a UserAvatarItem. run passes the context, user id and image URI to
 * updateUserAvatar on the session's OAuth config. A non-empty response is posted with SUCCESS and
 * carries the response text. A null or empty response, or a RestException, IOException or
 * JSONException, posts FAILURE with a null payload.
 */
package com.vmware.ixlerio.ui.user.tasks;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;

import com.vmware.socialcast.ui.user.items.UserAvatarItem;

public class UserAvatarLoadTask extends BaseTask {

    private final String userId;
    private final Uri imageUri;
    /**
     * The context is held for the task's lifetime because updateUserAvatar needs it when run
     * executes.
     */
    private Context context;

    public UserAvatarLoadTask(Context context, Uri imageUri, String userId) {
        this.context = context;
        this.userId = userId;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        try {
            String result = SessionManager.getInstance().getOauthConfig().updateUserAvatar(context, userId, imageUri);
            if(TextUtils.isEmpty(result))
                EventBus.getDefault().post(new UserAvatarItem(userId,
                                null,
                                UserAvatarItem.FAILURE)
                );
            else
                EventBus.getDefault().post(new UserAvatarItem(userId,
                                result,
                                UserAvatarItem.SUCCESS)
                );
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new UserAvatarItem(userId,
                            null,
                            UserAvatarItem.FAILURE)
            );
        }
    }
}
