/*
 * Resolves a user id to a User and posts it on the default EventBus as a GroupMessageItem tagged
 * with the caller's request tag. The in-memory user cache is tried first; only on a miss is the
 * session asked to load the user, and then the cache is read again.
 */
package com.vmware.socialcast.ui.group.task;

import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.groupresults.GroupMessageItem;

import de.greenrobot.event.EventBus;

public class GroupMemberLookupTask extends BaseTask {

    private String requestTag;
    private String memberId;

    public GroupMemberLookupTask(String userId, String requestTag) {
        this.requestTag = requestTag;
        this.memberId = userId;
    }

    @Override
    public void run() {

        // A null id posts FAILURE with no user and touches neither the cache nor the network.
        if (memberId == null) {
            EventBus.getDefault().post(new GroupMessageItem(null, requestTag, GroupMessageItem.FAILURE));
        } else {
            User user = (User) CacheManager.getInstance().getUsersById().get(memberId);
            if (user != null) {
                EventBus.getDefault().post(new GroupMessageItem(user, requestTag, GroupMessageItem.SUCCESS));
            } else {
                // On true the user is read back from the cache rather than taken from loadUser; on
                // false, user is still null, so the FAILURE event carries no user.
                if (SessionManager.getInstance().loadUser(memberId)) {
                    user = (User) CacheManager.getInstance().getUsersById().get(memberId);
                    EventBus.getDefault().post(new GroupMessageItem(user, requestTag, GroupMessageItem.SUCCESS));
                } else {
                    EventBus.getDefault().post(new GroupMessageItem(user, requestTag, GroupMessageItem.FAILURE));
                }
            }
        }
    }

}
