/*
 * Background task that resolves a conversation id through the server and posts a NamedTally with
 * the resolved object's "id" value and result 1. A null id, a reply that is null, "null" or empty,
 * or a REST, JSON or IO failure posts a NamedTally with null and -1 instead. Each of these paths
 * posts a single event.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.ixlerio.json.ConversationParser;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.NamedTally;
import com.vmware.socialcast.util.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolveConversationTask extends BaseTask {
    private final String conversationId;

    public ResolveConversationTask(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        // A null id never reaches the network: the failure event is posted and the task returns.
        if (conversationId == null) {
            EventBus.getDefault().post(new NamedTally(null, -1));
            return;
        }

        try {
            String conversationString = SessionManager.getInstance().getOauthConfig().resolveConversation(conversationId);
            // The literal reply text "null" is handled like a missing reply and ends the task
            // without parsing.
            if (conversationString == null || "null".equals(conversationString) || "".equals(conversationString)) {
                EventBus.getDefault().post(new NamedTally(null, -1));
                return;
            }
            JSONObject json = new JSONObject(conversationString);
            // The response may wrap the conversation in a "conversation" object
            if (json.has("conversation")) {
                json = json.getJSONObject("conversation");
            }
            // The parser gets the whole reply, not the unwrapped object, and its result is not
            // kept.
            ConversationParser.parseConversation(conversationString);

            // The lookup runs on the unwrapped object, so for a reply of
            // {"conversation":{"id":"42"}} it reads "id" from the inner object.
            String title = JsonUtils.getString(json, "id");
            EventBus.getDefault().post(new NamedTally(title, 1));
        } catch (RestException | JSONException | IOException e) {
            EventBus.getDefault().post(new NamedTally(null, -1));
            e.printStackTrace();
        }
    }
}
