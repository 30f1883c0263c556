/*
 * Handles meeting callbacks for a group chat screen by sending requests to the network queue and
 * telling the GroupChatView what to show. A chosen meeting is tagged with this group as its source
 * before it is queued.
 */
package com.vmware.socialcast.ui.group.members;

import android.net.Uri;

import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.network.MeetingRequestTask;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.ui.state.TextViewMode;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

public class GroupPresenterImpl implements MeetingCallbacks {
    private GroupChatView view;

    public GroupPresenterImpl(GroupChatView view) {
        this.view = view;
    }

    @Override
    public void onMeetingSelected(MeetingInfo meetingInfo) {
        // The meeting is tagged with source "Group" and the view's group id before queueing, and
        // the view shows it at once without waiting for the request.
        MeetingRequestTask task = new MeetingRequestTask(1);
        meetingInfo.setSourceType("Group");
		meetingInfo.setSourceId(view.getGroupId());
        task.setMeeting(meetingInfo);
        NetworkRequestManager.getInstance().enqueue(task);
        view.showGroup(meetingInfo);
    }

    @Override
    public void onCancelled() {
        if(view != null) {
            // Shows every cached meeting again, in the insertion order of the LinkedHashMap.
            LinkedHashMap<String, MeetingInfo> meetings = CacheManager.getInstance().getMeetingsById();
            view.showGroups(meetings);
        }
    }

    @Override
    public void onMeetingLoaded(MeetingInfo meetingInfo) {
        // A meeting with a URL link opens it; otherwise the view shows a message built from the
        // meeting type and reason code.
        if (meetingInfo != null && meetingInfo.hasMeetingUrlLink()) {
            Uri uri = Uri.parse(meetingInfo.getMeetingUrlLink());
            view.openUri(uri);
        }
        else
        {
            view.showMessage(meetingInfo.getMeetingType(),meetingInfo.getReasonCode());
        }
    }

    @Override
    public void onRetry() {
        if(view != null) {
            // Posts the group id as a TextViewMode event on the bus.
            EventBus.getDefault().post(new TextViewMode(view.getGroupId()));
        }
    }
}
