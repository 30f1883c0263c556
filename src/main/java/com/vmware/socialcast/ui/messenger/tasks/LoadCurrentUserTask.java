/*
 * Background task that asks the server for the group tied to a user, parses it into a Message, and
 * posts a GroupFilter event. On success the filter carries the message, result 1 and the user's
 * hidden and read-only flags. An IO, login, password-expiry, terms or bad-response failure instead
 * carries the application's generic error text and result -1.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.BadServerResponseException;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.PasswordExpiredException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.TermsUpdatedException;
import com.vmware.socialcast.network.UserNotLoggedInException;
import com.vmware.socialcast.ui.group.groupresults.GroupFilter;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LoadCurrentUserTask extends BaseTask{

	private User user;

	public LoadCurrentUserTask(User user) {
		this.user = user;


	}
	@Override
	public void run() {

		try {
            // A null user is not handled here: user.isHidden() below would throw a
            // NullPointerException, and no catch clause covers it.
            Message message = GroupParser.parseGroup(SessionManager.getInstance().getOauthConfig().getUserGroup(user));
			
			GroupFilter event = new GroupFilter(message, 1, user.isHidden(), user.isReadOnly());
			EventBus.getDefault().post(event);

		} catch (IOException | UserNotLoggedInException | PasswordExpiredException | TermsUpdatedException
				| BadServerResponseException e) {
			// The error text comes from the application's string resources, so the failure path
			// needs no Context.
			GroupFilter event = new GroupFilter(SocialcastApplication.b().getString(R.string.error_message), -1);
			EventBus.getDefault().post(event);
			e.printStackTrace();
		}
	}

}
