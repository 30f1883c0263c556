/*
 * Fetches a group by id, loads the response into CacheManager and posts a GroupInvite with the
 * cached group. An empty response, a RestException or an IOException posts a GroupInvite with a
 * null group and -1, and success posts the group with 1.
 */
package com.vmware.socialcast.ui.group.task;

import android.text.TextUtils;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.group.groupresults.GroupInvite;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FetchGroupTask extends BaseTask {

    private final String groupId;

    public FetchGroupTask(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // A null or empty groupId returns without posting anything, so no subscriber hears back.
        if (!TextUtils.isEmpty(groupId)) {
            try {
                String groupJsonBlob = SessionManager.getInstance()
                        .getOauthConfig().getGroup(groupId);
                if (TextUtils.isEmpty(groupJsonBlob)) {
                    EventBus.getDefault().post(
                            new GroupInvite(groupId, null, -1));
                } else {
                    // The cache must be filled first, because the group is then read back from the
                    // cache map rather than parsed here.
                    CacheManager.getInstance().handleGroupJson(groupJsonBlob);
                    Group2 group = (Group2) CacheManager.getInstance().getGroupsById().get(groupId);
                    EventBus.getDefault().post(
                            new GroupInvite(groupId, group, 1));
                }
            } catch (RestException | IOException e) {
                EventBus.getDefault().post(new GroupInvite(groupId, null, -1));
                e.printStackTrace();
            }
        }
    }
}
