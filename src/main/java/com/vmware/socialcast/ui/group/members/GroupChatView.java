/*
 * Package-private view contract: the implementer supplies its group id and displays the groups,
 * links and counted messages it is handed.
 */
package com.vmware.socialcast.ui.group.members;

import android.net.Uri;

import com.vmware.socialcast.model.MeetingInfo;

import java.util.LinkedHashMap;

interface GroupChatView {
    String getGroupId();
    void showGroup(MeetingInfo meetingInfo);
    void showGroups(LinkedHashMap<String, MeetingInfo> pages);
    void openUri(Uri uri);
    void showMessage(String type, int num);
}
