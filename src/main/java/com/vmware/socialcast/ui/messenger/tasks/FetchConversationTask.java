/*
 * Background task that downloads one conversation by id, parses the JSON into a Conversation, and
 * posts a ConversationLoadedEvent on the default EventBus. On success the event carries the parsed
 * conversation with result 1. A RestException or IOException from either the download or the parse
 * posts a null conversation with result -1, so a run that fails in either of those ways still
 * answers with an event.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.ixlerio.json.ConversationParser;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.messenger.dto.ConversationLoadedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FetchConversationTask extends BaseTask {
	private String conversationId;

	public FetchConversationTask(String conversationId) {
		this.conversationId = conversationId;
	}

	@Override
	public void run() {

		try {
			String json = SessionManager.getInstance().getOauthConfig().getConversation(conversationId);
			Conversation conversation = ConversationParser.parseConversation(json);
			ConversationLoadedEvent event = new ConversationLoadedEvent(conversationId, conversation, 1);
			EventBus.getDefault().post(event);
		} catch (RestException | IOException e) {
			e.printStackTrace();
			// The id is still sent, so the failure event shows which conversation could not be
			// loaded.
			ConversationLoadedEvent event = new ConversationLoadedEvent(conversationId, null, -1);
			EventBus.getDefault().post(event);
		}
	}
}
