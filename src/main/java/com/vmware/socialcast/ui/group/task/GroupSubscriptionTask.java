/*
 * Subscribes a user to a group on an AsyncTask background thread and reports through a GroupDraft
 * posted on the default EventBus rather than through onPostExecute. The draft starts with status
 * -1 and its title set to the group id. Only a parsed subscription response sets body to the
 * subscription_id and status to 1. Each path posts the draft exactly once.
 */
package com.vmware.socialcast.ui.group.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.GroupDraft;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSubscriptionTask extends AsyncTask<Void, Void, Void> {

    private String groupId;

    private String userId;

    public GroupSubscriptionTask(String groupId, String userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        GroupDraft draft = new GroupDraft(-1);
        draft.title = groupId;
        // Only null ids skip the request; empty strings are still sent.
        if (groupId != null && userId != null) {
            try {
                String jsonBlob = SessionManager.getInstance().getOauthConfig()
                        .subscribeToGroup(groupId, userId);
                if (TextUtils.isEmpty(jsonBlob)) {
                    EventBus.getDefault().post(draft);
                } else {
                    JSONObject jsonObject = new JSONObject(jsonBlob);
                    jsonObject = jsonObject.getJSONObject("subscription");
                    // body is set before status, and both follow the lookups that can throw, so a
                    // failed parse posts the draft unchanged.
                    draft.body = jsonObject.getString("subscription_id");
                    draft.status = 1;
                    EventBus.getDefault().post(draft);
                }
            } catch (RestException | JSONException | IOException e) {
                EventBus.getDefault().post(draft);
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(draft);
        }
        return null;
    }
}
