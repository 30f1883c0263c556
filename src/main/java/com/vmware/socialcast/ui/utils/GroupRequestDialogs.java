/*
 * Loads a group's pending join requests and shows group-request dialogs, reporting choices and
 * load completion through the RequestListener given to the constructor. loadPendingRequests hands
 * two ResultTask callbacks to the OAuth config's getPendingRequests. PendingUsersTask parses the
 * users array from its response and shows the pending-requests dialog on the UI thread, while
 * RefreshTask only reports onDataLoaded. Each static start method starts GroupDataService with an
 * intent built by that service.
 */
package com.vmware.socialcast.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ixlerio.R;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.members.GroupMembersFragment;
import com.vmware.socialcast.util.UserListFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows dialogs for group requests and reports the outcome
 * (confirmed, cancelled, loaded) to a {@link RequestListener}.
 */
public class GroupRequestDialogs {

	public interface RequestListener {

		void onRequestConfirmed();

		void onDataLoaded();

		void onCancelled();

	}

	private RequestListener listener;

	/**
	 * The listener is used by the dialog buttons and both tasks, and is not null-checked.
	 */
	public GroupRequestDialogs(RequestListener requestListener) {
		this.listener = requestListener;
	}

	private String buildRequestMessage(Context context, List<User> users,
			String firstUserName) {

		// With at least one user, the plural verb is chosen by the user count, takes the formatted
		// names as its argument, and has the popup body appended. With no users, only the body is
		// returned.
		if (users.size() > 0) {
			return context.getResources().getQuantityString(
					R.plurals.verb_for_admin, users.size(), firstUserName)
					+ String.format(context
							.getString(R.string.group_request_popup_body));
		} else {
			return context.getString(R.string.group_request_popup_body);
		}
	}

	/**
	 * Starts the service with the join-group intent for the given id.
	 */
	public static void startLoadGroup(final String currentConversationId,
			Context context) {
		context.startService(GroupDataService.createJoinGroupIntent(context,
				currentConversationId));
	}

	/**
	 * Uses the leave-group intent.
	 */
	public static void startUpdateGroup(String conversationId, Context context) {
		Intent service = GroupDataService.createLeaveGroupIntent(context, conversationId);
		context.startService(service);
	}

	/**
	 * Uses the cancel-request intent.
	 */
	public static void startSyncGroup(String conversationId, Context context) {
		Intent service = GroupDataService.createCancelRequestGroupIntent(context, conversationId);
		context.startService(service);
	}

	/**
	 * Uses the request-group intent.
	 */
	public static void startRemoveGroup(String conversationId, Context context) {
		Intent service = GroupDataService.createRequestGroupIntent(context, conversationId);
		context.startService(service);
	}

	/**
	 * context must be an Activity, because PendingUsersTask casts it.
	 */
	public void loadPendingRequests(Context context, String conversationId) {
		requestPendingUsers(context, conversationId);
	}

	private void showPendingRequestsDialog(Context context, List<User> users) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);

		String title = context.getString(R.string.group_request_popup_header);

		builder.a(title);
		builder.b(buildRequestMessage(context, users,
				UserListFormatter.formatNames(users)));

		builder.a(true);

		String action1 = context.getString(R.string.group_join_request);

		// Only this action calls back, through onRequestConfirmed. The second action has no
		// listener, so choosing it reports nothing.
		builder.a(action1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRequestConfirmed();
			}

		});

		String action2 = context.getString(R.string.cancel);
		builder.b(action2, null);

		AlertDialog dialog = builder.b();
		dialog.show();
	}

	public void showCancelRequestDialog(Context context, Message message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		String title = context
				.getString(R.string.group_cancel_request_popup_header);

		builder.a(title);
		// The message's name fills the body's format argument.
		builder.b(String.format(
				context.getString(R.string.group_cancel_request_popup_body),
				message.getName()));

		builder.a(true);

		String action1 = context.getString(R.string.cancel);

		// The action labelled with the cancel string triggers onCancelled. The not-now action has
		// no listener and reports nothing.
		builder.a(action1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancelled();
			}

		});

		String action2 = context.getString(R.string.group_cancel_not_now);
		builder.b(action2, null);

		AlertDialog dialog = builder.b();
		dialog.show();
	}

	// API

	private void requestPendingUsers(Context context, String conversationId) {
		PendingUsersTask task = new PendingUsersTask(context);
		RefreshTask refreshTask = new RefreshTask();
		SessionManager.getInstance().getOauthConfig()
				.getPendingRequests(conversationId, task, refreshTask);
	}

	private class PendingUsersTask extends ResultTask {

		final List<User> pendingUsers = new ArrayList<User>();

		/**
		 * Held weakly so a pending request does not keep the Activity alive; publishResult drops
		 * the result once the Activity is gone.
		 */
		WeakReference<Activity> activityRef;

		public PendingUsersTask(Context context) {
			activityRef = new WeakReference<Activity>((Activity) context);
		}

		@Override
		public void run() {

			JSONObject jsonObject;
			try {
				// message is the response text inherited from ResultTask. A JSON error is logged
				// and stops parsing, but publishResult still runs with the users parsed so far,
				// which may be none.
				jsonObject = new JSONObject(message);
				JSONArray jusers = jsonObject.optJSONArray("users");
				for (int i = 0; jusers != null && i < jusers.length(); i++) {
					User user = UserParser
							.parseUser(jusers.getString(i));
					pendingUsers.add(user);
				}
			} catch (JSONException e) {
				Log.e(GroupMembersFragment.TAG,
						"JSONException in parsing users", e);
			}
			publishResult();
		}

		private void publishResult() {
			// If the Activity was collected or is finishing, neither the dialog nor onDataLoaded
			// happens.
			if (activityRef == null || activityRef.get() == null
					|| activityRef.get().isFinishing()) {
				return;
			}
			// The dialog is built on the UI thread whatever thread run() was called on, and
			// onDataLoaded follows the show call.
			activityRef.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPendingRequestsDialog(activityRef.get(), pendingUsers);
					listener.onDataLoaded();
				}
			});
		}
	}

	private class RefreshTask extends ResultTask {

		@Override
		public void run() {
			// Reports completion without showing a dialog.
			listener.onDataLoaded();

		}
	}

}
