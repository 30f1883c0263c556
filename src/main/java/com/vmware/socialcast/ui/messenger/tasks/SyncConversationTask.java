package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.messenger.dto.ClearMessagesEvent;

import de.greenrobot.event.EventBus;

/**
 * Syncs a conversation from its post body, then asks the UI to redraw its messages.
 */
public class SyncConversationTask extends BaseTask {

	private final Post conversation;

	public SyncConversationTask(Post conversation) {
		this.conversation = conversation;
	}

	@Override
	public void run() {

		// There is no error handling, and ClearMessagesEvent is posted after every sync that
		// returns normally.
		SessionManager.getInstance().syncConversation(conversation.getBody());
		EventBus.getDefault().post(new ClearMessagesEvent());
	}

}
