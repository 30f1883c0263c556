/*
 * Background task that leaves a conversation on the server and reports the outcome as a
 * MessengerEvent holding the action, conversation id, user id and result. If the default stream's
 * message id equals the given user id, it also prepares the offline store, clears the selected
 * stream and posts a Spacer before the MessengerEvent. Only actions 0 and 1 do any work.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.dashboard.items.Spacer;
import com.vmware.socialcast.ui.login.session.LoginSessionLoader;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LeaveGroupTask extends BaseTask {

	private String conversationId;
	private String userId;
	private int action = 1;

	public LeaveGroupTask(String conversationId, int action, String userId) {
		this.conversationId = conversationId;
		this.action = action;
		this.userId = userId;
	}

	@Override
	public void run() {
		MessengerEvent event = new MessengerEvent();
		event.action = action;
		event.conversationId = conversationId;
		event.userId = userId;
		if (1 == action || action == 0) {
			try {
				// Result becomes 1 as soon as the server call returns; a failure goes straight to
				// the catch, which sets -1 instead.
				SessionManager.getInstance().getOauthConfig().leaveConversation(conversationId);
				event.result = 1;
				// This null check guards the getId call, so with no message only the
				// MessengerEvent is posted.
				if (CacheManager.getInstance().getDefaultStream().getMessage() != null) {
					if (CacheManager.getInstance().getDefaultStream().getMessage().getId().equals(userId)) {
						LoginSessionLoader loader = new LoginSessionLoader();
						loader.prepareOfflineStore();
						CacheManager.getInstance().setSelectedStream((Reaction) null);
						Spacer spacer = new Spacer();
						EventBus.getDefault().post(spacer);
					}
				}
				EventBus.getDefault().post(event);
			} catch (RestException | IOException e) {
				e.printStackTrace();
				event.result = -1;
				EventBus.getDefault().post(event);
			}
		}

	}
}
