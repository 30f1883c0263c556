/*
 * Re-fetches a single chat message from the server and posts a GroupNote carrying the group id and
 * the message's original numeric id. A response with a message object posts code 1 with that
 * object's JSON text. A missing object, or any RestException, IOException or JSONException, posts
 * code 6 with no text.
 */
package com.vmware.socialcast.ui.group.task;

import android.content.Context;

import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.group.groupresults.GroupNote;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchMessageTask extends BaseTask {

    private Context context;
    private ChatMessage message;

    public FetchMessageTask(Context context) {
        this.context = context;
    }

    /**
     * Must be called before run, which dereferences the message at once.
     */
    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        String groupId = message.getGroup().getId();
        // Both ids are read before the request so failure notes still carry them; a non-numeric
        // title throws here, outside the try, and nothing is posted.
        long originalId = Long.parseLong(message.getTitle());
        try {
            String jsonBlob = SessionManager.getInstance().getOauthConfig().fetchMessage(context, message);
            JSONObject json = new JSONObject(jsonBlob);
            JSONObject messageJson = json.optJSONObject("message");
            if (messageJson != null) {
                String m = messageJson.toString();
                EventBus.getDefault().post(new GroupNote(1,
                        m, originalId, groupId));
            } else {
                EventBus.getDefault().post(
                        new GroupNote(6, null, originalId, groupId));
            }
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(
                    new GroupNote(6, null, originalId, groupId));
        }
    }
}
