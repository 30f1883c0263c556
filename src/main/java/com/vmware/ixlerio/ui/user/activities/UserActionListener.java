package com.vmware.ixlerio.ui.user.activities;

import android.net.Uri;

import com.vmware.ixlerio.model.GroupInfo;
import com.vmware.ixlerio.model.UserDetail;

/**
 * Callbacks from UserActionController. The uri callbacks fire once the matching task is queued.
 */
interface UserActionListener {
    void onUserUriHandled(Uri uri, String userId);

    void onUserLoaded(UserDetail user);

    void onProfileLoaded(GroupInfo group);

    void onGroupUriHandled(Uri uri, String groupId);
}
