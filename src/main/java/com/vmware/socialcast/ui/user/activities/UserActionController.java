/*
 * Turns raw JSON responses into User2 and Group2 objects and passes them to a UserActionListener.
 * It also queues upload or avatar tasks for URIs. The listener hears about a URI right after its
 * task is queued, not when the task finishes. The stored context is handed to each task.
 */
package com.vmware.socialcast.ui.user.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.ui.group.task.UploadAttachmentTask;
import com.vmware.ixlerio.ui.user.tasks.UserAvatarLoadTask;

public class UserActionController {

     private UserActionListener listener;
     private Context context;

     public UserActionController(UserActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * A null response is ignored. A non-null one is parsed and sent to the listener first, and
     * then a refresh of the same user is scheduled five seconds later.
     */
    public void handleUserResponse(final String response) {
        if (response != null) {
            final User2 user = (User2) UserParser.parseUser(response.toString());
            listener.onUserLoaded(user);
            // A Handler made with no arguments binds to the calling thread's Looper, so this must
            // be called from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().refreshUser(user, 1);
                }
            }, 5000);
        }
    }

    public void handleProfileResponse(final String response) {
        if (response != null) {
            Group2 group = (Group2) GroupParser.parseGroup(response.toString());
            listener.onProfileLoaded(group);
        }
    }

    /**
     * The listener is told as soon as the task is queued, whether or not the upload succeeds.
     */
    public void openGroupUri(Uri uri, String groupId) {
        UploadAttachmentTask task = new UploadAttachmentTask(context, uri, groupId);
        NetworkRequestManager.getInstance().enqueue(task);
        listener.onGroupUriHandled(uri, groupId);
    }

    public void openUserUri(Uri uri, String userId) {
        UserAvatarLoadTask task = new UserAvatarLoadTask(context, uri, userId);
        NetworkRequestManager.getInstance().enqueue(task);
        listener.onUserUriHandled(uri, userId);
    }
}
