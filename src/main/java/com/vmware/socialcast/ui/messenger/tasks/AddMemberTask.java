/*
 * Background task that sends the conversation id and member id to the server's rename call, parses
 * the reply as a conversation, and reports the outcome on the default EventBus as a
 * RenameConversationEvent. Subscribers tell the cases apart by the result code: 1 carries the
 * member id, and -1 carries a null member id.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.ixlerio.json.ConversationParser;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.messenger.dto.RenameConversationEvent;

import de.greenrobot.event.EventBus;

public class AddMemberTask extends BaseTask {
    private String conversationId;
    private String memberId;


    public AddMemberTask(String conversationId, String memberId) {
        this.conversationId = conversationId;
        this.memberId = memberId;
    }

    @Override
    public void run() {
        try {
            String result = SessionManager.getInstance().getOauthConfig().renameConversation(conversationId, memberId);
            // The parsed result is not kept; parsing runs before the success event, so that event
            // is posted only after the reply has parsed.
            ConversationParser.parseConversation(result);
            EventBus.getDefault().post(new RenameConversationEvent(conversationId, memberId, 1));
        } catch (RestException e) {
            e.printStackTrace();
            // The failure event drops the member id, so a subscriber can match it only by
            // conversation id.
            EventBus.getDefault().post(new RenameConversationEvent(conversationId, null, -1));
        }
    }

}
