/*
 * Callbacks through which UserActionController reports parsed users and groups, and URIs it has
 * queued tasks for.
 */
package com.vmware.socialcast.ui.user.activities;

import android.net.Uri;

import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.User2;

interface UserActionListener {
    void onUserUriHandled(Uri uri, String userId);

    void onUserLoaded(User2 user);

    void onProfileLoaded(Group2 group);

    void onGroupUriHandled(Uri uri, String groupId);
}
