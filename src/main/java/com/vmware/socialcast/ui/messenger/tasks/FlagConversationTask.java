/*
 * Background task that hides a conversation on the server, drops it from the local cache, and
 * posts a MessengerEvent with the action, the conversation id and a result code. Only actions 0
 * and 1 send the request, and both take the same path. Any other action does nothing and posts no
 * event.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class FlagConversationTask extends BaseTask {
	private String conversationId;
	/**
	 * The constructor always replaces this default of 1 with its own argument.
	 */
	private int action = 1;

	public FlagConversationTask(String conversationId, int action) {
		this.conversationId = conversationId;
		this.action = action;
	}

	@Override
	public void run() {
		MessengerEvent event = new MessengerEvent();
		event.action = action;
		event.conversationId = conversationId;
        if(1 == action || action == 0) {
            try {
                SessionManager.getInstance().getOauthConfig().hideConversation(conversationId);
                // The cache drop follows the server call, so a failed hide leaves the cached
                // conversation in place and posts result -1.
                CacheManager.getInstance().dropConversation(conversationId);
                event.result = 1;
                EventBus.getDefault().post(event);

            } catch (RestException | IOException e) {
                e.printStackTrace();
                event.result = -1;
                EventBus.getDefault().post(event);
            }
        }

	}
}
