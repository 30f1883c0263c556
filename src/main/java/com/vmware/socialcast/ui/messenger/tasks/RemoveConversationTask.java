/*
 * Background task that leaves a conversation on the server, removes it from the local cache, and
 * posts a LeaveConversationEvent. The result is 1, or -1 if the server call or the cache removal
 * throws a RestException or IOException.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.messenger.dto.LeaveConversationEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class RemoveConversationTask extends BaseTask {
	private String conversationId;


	public RemoveConversationTask(String conversationId) {
		this.conversationId = conversationId;
	}

	@Override
	public void run() {
		try {
			SessionManager.getInstance().getOauthConfig().leaveConversation(conversationId);
			// The cache is changed only after the server call returns, so a failed leave keeps the
			// cached conversation.
			CacheManager.getInstance().removeConversation(conversationId);
			EventBus.getDefault().post(new LeaveConversationEvent(conversationId, 1));
		} catch (RestException | IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new LeaveConversationEvent(conversationId, -1));
		}
	}
}
