/*
 * Calls the stream-notification update for one group with the given notify, email and refresh
 * flags, then reports the outcome on the default EventBus as a GroupJoinEvent. Each event carries
 * the group id, the group name and the caller's request tag. Subscribers see status 1 once the
 * call returns and status 2 after a RestException or IOException.
 */
package com.vmware.socialcast.ui.group.task;

import android.text.TextUtils;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.GroupJoinEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GroupJoinTask extends BaseTask {

    private String requestTag;
    private String groupId;
    private boolean notifyMembers = false;
    private boolean sendEmail = false;
    private boolean forceRefresh = false;
    private String groupName;

    /**
     * The request tag is handed back untouched in every event so a subscriber can match the event
     * to the request it made.
     */
    public GroupJoinTask(String requestTag, String groupId, boolean notifyMembers, boolean sendEmail, boolean forceRefresh, String groupName) {
        this.requestTag = requestTag;
        this.groupId = groupId;
        this.notifyMembers = notifyMembers;
        this.sendEmail = sendEmail;
        this.forceRefresh = forceRefresh;
        this.groupName = groupName;
    }

    @Override
    public void run() {
        try {
            String result = SessionManager.getInstance().getOauthConfig().updateStreamNotifications(groupId, notifyMembers, sendEmail, forceRefresh);
            // Both branches post the same event whether or not result is empty.
            if (TextUtils.isEmpty(result)) {
                EventBus.getDefault().post(new GroupJoinEvent(groupId, 1, this.groupName, requestTag));
            } else {
                EventBus.getDefault().post(new GroupJoinEvent(groupId, 1, this.groupName, requestTag));
            }
        } catch (RestException e) {
            // Both exception types lead to the same status 2, so the event does not tell a REST
            // error apart from an I/O error.
            EventBus.getDefault().post(new GroupJoinEvent(groupId, 2, this.groupName, requestTag));
            e.printStackTrace();
        } catch (IOException e) {
            EventBus.getDefault().post(new GroupJoinEvent(groupId, 2, this.groupName, requestTag));
            e.printStackTrace();
        }
    }

}
