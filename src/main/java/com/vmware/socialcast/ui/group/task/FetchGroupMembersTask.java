/*
 * Loads one page of group members, 20 starting at offset, and posts the outcome as a GroupChatPage
 * on the default EventBus. A RestException leaves the response null, so it joins the
 * empty-response path. That path and a JSON parse error post a page with -1, a response with no
 * users posts a page with 0, and parsed users are posted with the original offset.
 */
package com.vmware.socialcast.ui.group.task;

import android.text.TextUtils;
import android.util.Log;

import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.ui.group.groupresults.GroupChatPage;
import com.vmware.socialcast.ui.group.members.GroupMembersFragment;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchGroupMembersTask extends BaseTask {

    private String groupId;

    private int offset;

    public FetchGroupMembersTask(String groupId, int offset) {
        this.groupId = groupId;
        this.offset = offset;
    }

    @Override
    public void run() {
        String message = null;
        try {
            message = SessionManager.getInstance().getOauthConfig().getGroupMembers(groupId, offset,
                    20);
        } catch (RestException e) {
            Logger.error(GroupMembersFragment.TAG, "Error in getting group members");
        }
        // This branch is also reached after a caught RestException, which logs the error a second
        // time.
        if (TextUtils.isEmpty(message)) {
            Logger.error(GroupMembersFragment.TAG, "Error in getting group members");
            EventBus.getDefault().post(new GroupChatPage(groupId, -1));
        } else {
            List<User> userList = new ArrayList<User>();
            try {
                JSONObject messageObject = new JSONObject(message);
                JSONArray usersArray = messageObject.optJSONArray("users");
                // optJSONArray returns null when users is missing; the size guard turns that into
                // zero iterations, so it is treated like an empty list.
                for (int i = 0, size = usersArray == null ? 0 : usersArray.length(); i < size; i++) {
                    userList.add(UserParser.parseUser(usersArray.getString(i)));
                }
                if (userList.size() > 0) {
                    // The offset is passed back unchanged alongside the users.
                    EventBus.getDefault().post(new GroupChatPage(userList, groupId, offset));
                } else {
                    EventBus.getDefault().post(new GroupChatPage(groupId, 0));
                }
            } catch (JSONException e) {
                Log.e(GroupMembersFragment.TAG, "JSONException in parsing users", e);
                EventBus.getDefault().post(new GroupChatPage(groupId, -1));
            }
        }
    }

}
