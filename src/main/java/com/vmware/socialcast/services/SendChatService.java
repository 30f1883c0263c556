/*
 * Sends one chat message to a group on a background worker and reports the result as a GroupNote
 * on the default EventBus. createSendChatIntent packs the group id, text, attachment ids and
 * client id into an intent. sendChatMessage unpacks them into a ChatMessage and sends it through
 * the session's OAuth configuration. It then posts status 1 with the server's chat_message value,
 * or -1 with no id.
 */
package com.vmware.socialcast.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.GroupNote;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatService extends IntentService {
    private static final String ACTION_SEND_CHAT_MESSAGE = "com.vmware.socialcast.services.action.SEND_CHAT_MESSAGE";

    private static final String EXTRA_PARAM_GROUP_ID = "GroupId";
    private static final String EXTRA_PARAM_CHAT_MESSAGE = "ChatBody";
    private static final String EXTRA_PARAM_CHAT_MESSAGE_CLIENTID = "ChatMessageClientId";
    private static final String EXTRA_PARAM_CHAT_MESSAGE_ATTACHMENTS = "ChatAttachmentIds";

    public static Intent createSendChatIntent(Context ctn, String groupId, String chatMessage,
                                              List<String> chatAttachmentIds, long clientId) {
        Intent intent = new Intent(ctn, SendChatService.class);
        intent.setAction(ACTION_SEND_CHAT_MESSAGE);
        intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PARAM_CHAT_MESSAGE, chatMessage);
        intent.putExtra(EXTRA_PARAM_CHAT_MESSAGE_CLIENTID, clientId);
        // The list is cast to ArrayList, so it must be an ArrayList or null; any other List type
        // throws ClassCastException here.
        intent.putStringArrayListExtra(EXTRA_PARAM_CHAT_MESSAGE_ATTACHMENTS, (ArrayList<String>) chatAttachmentIds);
        return intent;
    }

    public SendChatService() {
        super("SendChatService");
        // Redelivery resends an unfinished message after process death, with the same clientId.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_CHAT_MESSAGE.equals(action)) {
                sendChatMessage(intent);
            }
        }
    }

    private void sendChatMessage(Intent intent) {
        String groupId = intent.getStringExtra(EXTRA_PARAM_GROUP_ID);
        String chatMessage = intent.getStringExtra(EXTRA_PARAM_CHAT_MESSAGE);
        // A missing client id reads as 0.
        long clientId = intent.getLongExtra(EXTRA_PARAM_CHAT_MESSAGE_CLIENTID, 0);
        ArrayList<String> chatAttachmentIds = intent.getStringArrayListExtra(EXTRA_PARAM_CHAT_MESSAGE_ATTACHMENTS);
        // The group id travels as the subject of a Group2 channel object, which ChatMessage
        // receives as its channel.
        Message channel = new Group2();
        channel.setSubject(groupId);
        ChatMessage message = new ChatMessage(chatMessage, channel, clientId, chatAttachmentIds);

        try {
            String chatResult = SessionManager.getInstance().getOauthConfig().sendChatMessage(message);
            JSONObject jsonObject = new JSONObject(chatResult);
            // optString returns an empty string when chat_message is absent, so a status 1 note
            // can carry an empty id.
            String chatMessageId = jsonObject.optString("chat_message");
            EventBus.getDefault().post(new GroupNote(1,
                            chatMessageId,
                            clientId,
                            groupId));
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
            // Failures post status -1 with a null id but the same clientId and groupId.
            EventBus.getDefault().post(new GroupNote(-1,
                            null,
                            clientId,
                            groupId));
        }
    }
}
