/*
 * Searches one group's members for a query and posts the matching users on the default EventBus as
 * a MessagePage for that group id. The response's "results" array holds sections, each with a
 * "heading" and an "entries" array, and only "User" entries under "Group Members" are kept. Status
 * 1 comes with a list, possibly empty; -1 comes with null.
 */
package com.vmware.socialcast.ui.group.task;

import android.text.TextUtils;

import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.MessagePage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberSearchTask extends BaseTask {

    private String searchQuery;
    private String groupId;

    public GroupMemberSearchTask(String groupId, String searchQuery) {
        this.groupId = groupId;
        this.searchQuery = searchQuery;
    }

    @Override
    public void run() {
        // An empty or null group id posts -1 without making any request.
        if (TextUtils.isEmpty(groupId)) {
            EventBus.getDefault().post(new MessagePage(null, -1, groupId));
        } else {
            List<User> members = new ArrayList<>();
            try {
                String result = SessionManager.getInstance().getOauthConfig().searchGroupMembers(groupId, searchQuery);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray sections = jsonObject.getJSONArray("results");
                for (int i = 0; i < sections.length(); i ++) {
                    JSONObject jsonSection = sections.getJSONObject(i);
                    JSONArray entries = jsonSection.getJSONArray("entries");
                    String sectionLabel = jsonSection.getString("heading");
                    for (int j = 0; j < entries.length(); j ++) {
                        // For example, a "Group Members" section with three entries, two of type
                        // "User", adds two users, while users in other sections are skipped; an
                        // entry with no "type" gives an empty string from optString and is skipped
                        // rather than throwing.
                        if ("Group Members".equals(sectionLabel) && entries.getJSONObject(j).optString("type").equals("User")) {
                            User user = UserParser.parseUser(entries.getString(j));
                            members.add(user);
                        }
                    }
                }
                EventBus.getDefault().post(new MessagePage(members, 1, groupId));
            } catch (RestException | JSONException | IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new MessagePage(null, -1, groupId));
            }
        }
    }

}
