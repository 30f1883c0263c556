/*
 * Runs group and group-chat requests on a background worker. Callers build an Intent with one of
 * the static create...Intent factories and start this service with it; onHandleIntent matches the
 * action string and calls the matching handle method. Each handler reads its extras, calls the
 * REST layer reached through SessionManager (mostly via getOauthConfig()), and parses the JSON
 * reply where needed. It reports the outcome by posting an event object on the default EventBus
 * instead of returning a value. Most events carry 1 for success and -1 for failure, while
 * membership events use their own codes. A factory and its handler must agree on the extras key
 * constants declared below.
 */
package com.vmware.socialcast.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixlerio.R;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.BadServerResponseException;
import com.vmware.socialcast.network.PasswordExpiredException;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.TermsUpdatedException;
import com.vmware.socialcast.network.UserNotLoggedInException;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.ui.group.groupresults.ChatTarget;
import com.vmware.socialcast.ui.group.groupresults.ContactEntry;
import com.vmware.socialcast.ui.group.groupresults.GroupAttachment;
import com.vmware.socialcast.ui.group.groupresults.GroupBadge;
import com.vmware.socialcast.ui.group.groupresults.GroupFilter;
import com.vmware.socialcast.ui.group.groupresults.GroupLink;
import com.vmware.socialcast.ui.group.groupresults.GroupPage;
import com.vmware.socialcast.ui.group.groupresults.GroupRoleChangedEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupSearchResult;
import com.vmware.socialcast.ui.group.groupresults.GroupSearchResultEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupSetting;
import com.vmware.socialcast.ui.group.groupresults.GroupStateChangedEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupTopic;
import com.vmware.socialcast.ui.group.groupresults.MemberPage;
import com.vmware.socialcast.ui.group.groupresults.MembersAddedEvent;
import com.vmware.socialcast.ui.group.groupresults.NameCount;
import com.vmware.socialcast.ui.group.groupresults.NamedIndex;
import com.vmware.socialcast.ui.group.members.GroupMembersFragment;
import com.vmware.socialcast.ui.group.members.LikingUsersFragment;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataService extends IntentService {

	/**
	 * Log tag used by most handlers here; handleFetchLikingUsers logs under the fragment tags
	 * instead.
	 */
	protected static final String TAG = "Groups";

	/* fetch group chat messages */
	private static final String ACTION_FETCH_CHAT_MESSAGES = "com.vmware.socialcast.services.action.FETCH_CHAT_MESSAGES";

	/**
	 * Shared by the chat fetch, membership request, join, leave, update, role change, member
	 * removal and member add intents; every handler that reads it passes it back in its result
	 * event.
	 */
	private static final String EXTRA_GROUP_ID = "GroupId";

	/**
	 * Shared page key for chat messages, groups and liking users; each handler that reads it falls
	 * back to page 1 when the extra is absent.
	 */
	private static final String EXTRA_PAGE_NUMBER = "PageNumber";

	/**
	 * Read only by handleFetchChatMessages, which passes it back unchanged in the successful
	 * GroupSearchResult so the listener can tell live updates from paging.
	 */
	private static final String EXTRA_REALTIME_DATA = "RealTimeData";

	/* start delete group chat messages service */
	private static final String ACTION_DELETE_CHAT_MESSAGE = "com.vmware.socialcast.services.action.DELETE_CHAT_MESSAGE";

	/**
	 * Key for the chat message id read by the delete, like, unlike, bookmark, unbookmark and
	 * liking-users handlers.
	 */
	public static final String EXTRA_CHAT_MESSAGE_ID = "ChatMessageId";

	/* start like group chat messages service */
	private static final String ACTION_LIKE_CHAT_MESSAGE = "com.vmware.socialcast.services.action.LIKE_CHAT_MESSAGE";

	/* start bookmark a group chat message service */
	private static final String ACTION_BOOKMARK_CHAT_MESSAGE = "com.vmware.socialcast.services.action.ACTION_BOOKMARK_CHAT_MESSAGE";
	/**
	 * Holds the flag id that the unbookmark request needs; handleBookmarkChatMessage gets this id
	 * from the server and posts it in its GroupLink event.
	 */
	public static final String EXTRA_CHAT_MESSAGE_FLAG_ID = "ChatMessageFlagId";

	/* start unbookmark a group chat message service */
	private static final String ACTION_UNBOOKMARK_CHAT_MESSAGE = "com.vmware.socialcast.services.action.ACTION_UNBOOKMARK_CHAT_MESSAGE";

	/* start unlike group chat messages service */
	private static final String ACTION_UNLIKE_CHAT_MESSAGE = "com.vmware.socialcast.services.action.UNLIKE_CHAT_MESSAGE";

	/**
	 * Holds the like id that the unlike request needs alongside the chat message id;
	 * handleUnlikeChatMessage refuses to call the server if either is empty.
	 */
	public static final String EXTRA_CHAT_MESSAGE_LIKE_ID = "ChatMessageLikeId";

	/* start get chat message display name for an attachment */
	private static final String ACTION_CHAT_ATTACHMENT_DISPLAY_NAME_RETRIEVE = "com.vmware.socialcast.services.action.ACTION_CHAT_ATTACHMENT_DISPLAY_NAME_RETRIEVE";

	/**
	 * The content Uri is carried as a string and parsed back into a Uri by
	 * handleChatAttachmentDisplayName.
	 */
	private static final String EXTRA_CHAT_MESSAGE_UPLOAD_URI = "ChatMessageUploadUri";

	/**
	 * Caller-chosen long that is echoed back in GroupAttachment so the display name can be matched
	 * to the pending attachment; it reads as -1 when absent.
	 */
	private static final String EXTRA_CHAT_MESSAGE_ATTACHMENT_TEMP_ID = "ChatMessageAttachmentTempId";

	/* start fetch users who liked the message service */
	private static final String ACTION_FETCH_USERS_WHO_LIKED_THE_MESSAGE = "com.vmware.socialcast.services.action.FETCH_USERS_WHO_LIKED_THE_MESSAGE";

	/* start fetch all groups service */
	private static final String ACTION_FETCH_GROUPS = "com.vmware.socialcast.services.action.FETCH_GROUPS";

	/**
	 * Filter string passed straight to getGroups and echoed in every GroupPage event, success or
	 * failure.
	 */
	private static final String EXTRA_GROUP_FILTER = "GroupFilter";

	/**
	 * Boolean passed to getGroups with the filter; defaults to false when missing.
	 */
	private static final String EXTRA_GROUP_FILTER_ACCESS = "GroupFilterAccess";

	/* start create group service */
	private static final String ACTION_CREATE_GROUP = "com.vmware.socialcast.services.action.CREATE_GROUP";

	/**
	 * The value under this key is a Parcelable group object, not JSON text; handleCreateGroup
	 * reads it back as Group2.
	 */
	private static final String EXTRA_GROUP_DATA_JSON = "GroupDataJson";

	/* start fetch suggested users service */
	private static final String ACTION_FETCH_SUGGESTED_USERS = "com.vmware.socialcast.services.action.ACTION_FETCH_SUGGESTED_USERS";

	/**
	 * Shared by the group search and suggested-users intents; the suggested-users handler refuses
	 * an empty or null query.
	 */
	private static final String EXTRA_QUERY_TEXT = "QueryText";

	/**
	 * Passed straight to getSuggestedUsers; defaults to false.
	 */
	private static final String EXTRA_SHOW_EXTERNAL_USERS = "ShowExternalUsers";

	/* start request to join a group service */
	private static final String ACTION_REQUEST_GROUP = "com.vmware.socialcast.services.action.ACTION_REQUEST_GROUP";

	/* start cancel request to join a group service */
	private static final String ACTION_CANCEL_REQUEST_GROUP = "com.vmware.socialcast.services.action.ACTION_CANCEL_REQUEST_GROUP";

	/* start join group service */
	private static final String ACTION_JOIN_GROUP = "com.vmware.socialcast.services.action.ACTION_JOIN_GROUP";

	/* start leave group service */
	private static final String ACTION_LEAVE_GROUP = "com.vmware.socialcast.services.action.ACTION_LEAVE_GROUP";

	/* start update group details service */
	private static final String ACTION_UPDATE_GROUP_DETAILS = "com.vmware.socialcast.services.action.UPDATE_GROUP_DETAILS";

	/**
	 * JSON text that handleUpdateGroupDetails parses into a JSONObject before any request is made,
	 * so malformed text fails without a network call.
	 */
	private static final String EXTRA_GROUP_JSON = "GroupJSON";

	/* start remove and change role service */
	private static final String ACTION_REMOVE_GROUP_MEMBER = "com.vmware.socialcast.services.action.ACTION_REMOVE_GROUP_MEMBER";

	/**
	 * User id for role change and member removal; in the role change it is also compared with the
	 * id the server sends back.
	 */
	private static final String EXTRA_GROUP_USER_ID = "UserId";

	/**
	 * Role key sent to the server and compared with the role_key in the reply to decide success.
	 */
	private static final String EXTRA_GROUP_USER_ROLE = "UserRole";

	/**
	 * Not sent to the server; only echoed in the role and removal events.
	 */
	private static final String EXTRA_GROUP_USER_NAME = "UserName";

	private static final String ACTION_CHANGE_USER_ROLE = "com.vmware.socialcast.services.action.ACTION_CHANGE_USER_ROLE";

	/* start add members to group service */
	private static final String ACTION_ADD_GROUP_MEMBERS = "com.vmware.socialcast.services.action.ADD_NEW_GROUP_MEMBERS";

	/**
	 * String list of user ids; its size is the base for the added and failed counts in
	 * handleAddGroupMembers.
	 */
	private static final String EXTRA_GROUP_LIST_OF_USERS = "ListOfUsersIds";

	/* start search groups by name service */
	private static final String ACTION_SEARCH_GROUP = "com.vmware.socialcast.services.action.SEARCH_GROUP";


	public GroupDataService() {
		super("GroupDataService");
		// With redelivery on, IntentService restarts the service with the same pending intent if
		// the process is killed before onHandleIntent returns, so a handler can run twice for one
		// request.
		setIntentRedelivery(true);
	}

	/**
	 * Like every create...Intent factory here, this only packs extras under the shared keys;
	 * nothing runs until the caller starts the service with the returned intent.
	 */
	public static Intent createFetchChatsIntent(Context context, String groupId, int pageNumber, boolean realTimeData) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_FETCH_CHAT_MESSAGES);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra(EXTRA_PAGE_NUMBER, pageNumber);
		intent.putExtra(EXTRA_REALTIME_DATA, realTimeData);
		return intent;
	}

	public static Intent createRequestGroupIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_REQUEST_GROUP);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return intent;
	}

	public static Intent createCancelRequestGroupIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_CANCEL_REQUEST_GROUP);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return intent;
	}

	public static Intent createJoinGroupIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_JOIN_GROUP);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return intent;
	}

	public static Intent createLeaveGroupIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_LEAVE_GROUP);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		return intent;
	}

	private synchronized void handleFetchChatMessages(Intent intent) {

		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		// A missing page extra means page 1; the realtime flag likewise falls back to false.
		int pageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 1);
		boolean isRealTimeData = intent.getBooleanExtra(EXTRA_REALTIME_DATA, false);
		Logger.debug(TAG, "Getting chat messages for pageNumber : " + pageNumber);

		String rawJson = SessionManager.getInstance().getOauthConfig().getChatMessages(groupId, pageNumber);

		// A null reply from getChatMessages is reported with the same GroupSearchResult(groupId,
		// -1) used for parse errors and empty pages, so listeners cannot tell these cases apart.
		if (rawJson == null){
			Logger.error(TAG, "Error in getting chat messages");
			EventBus.getDefault().post(new GroupSearchResult(groupId, -1));
			return;
		}

		try {
			JSONObject obj = new JSONObject(rawJson);
			// getJSONArray throws if the chat_messages key is missing, which lands in the
			// JSONException branch and posts -1.
			JSONArray chatArray = obj.getJSONArray("chat_messages");

			List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
			// optInt gives 0 when the next-page key is absent or not a number, so 0 reaches
			// listeners as the next page in that case.
			int chatNextPage = obj.optInt("chat_messages_next_page");

			for(int i = 0; i < chatArray.length(); i++){
				chatMessages.add(new ChatMessage(chatArray.getString(i)));
			}

			// An empty page is reported as -1, not as a successful empty list.
			if (chatMessages.size() == 0) {
				EventBus.getDefault().post(new GroupSearchResult(groupId, -1));
			} else {
				// Sort the messages by creation time in ascending order.
				Collections.sort(chatMessages, new ChatMessageComparator());
				// The sorted list, next page number and realtime flag travel together, so a
				// listener gets paging info and ordering in one event.
				EventBus.getDefault().post(new GroupSearchResult(chatMessages, groupId, chatNextPage, isRealTimeData));
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException in parsing chat messages");
			EventBus.getDefault().post(new GroupSearchResult(groupId, -1));
		}
	}

	/**
	 * Inner comparator used only by handleFetchChatMessages; Collections.sort is stable, so
	 * messages with equal created-at values keep the server order.
	 */
	public class ChatMessageComparator implements Comparator<ChatMessage> {

		@Override
		public int compare(ChatMessage lhs, ChatMessage rhs) {
			// Ordering is whatever compareTo of the created-at values gives; for two messages
			// created at t=5 and t=3 it returns a positive number and the t=3 message sorts first.
			return lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
		}
	}

	/**
	 * Builds an intent for this service to perform action FetchGroups. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */

	public static Intent createFetchGroupsIntent(Context context, int pageNumber, String groupFilter, boolean groupFilterAccess) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_FETCH_GROUPS);
		intent.putExtra(EXTRA_GROUP_FILTER, groupFilter);
		intent.putExtra(EXTRA_PAGE_NUMBER, pageNumber);
		intent.putExtra(EXTRA_GROUP_FILTER_ACCESS, groupFilterAccess);
		return intent;
	}

	/**
	 * The group travels as a Parcelable in a Bundle, so its class must be parcelable for the
	 * intent to be delivered.
	 */
	public static Intent createCreateGroupIntent(Context context, Message group) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_CREATE_GROUP);
		Bundle extras = new Bundle();
		extras.putParcelable(EXTRA_GROUP_DATA_JSON, group);
		intent.putExtras(extras);
		return intent;
	}

	/**
	 * Builds an intent for this service to perform action device file display
	 * name retrieve. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	public static Intent createChatAttachmentDisplayNameIntent(Context context, String imageUri, long tempId) {
		// The Uri is stored as a string; handleChatAttachmentDisplayName parses it back before
		// resolving the file name.
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_CHAT_ATTACHMENT_DISPLAY_NAME_RETRIEVE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_UPLOAD_URI, imageUri);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ATTACHMENT_TEMP_ID, tempId);
		return intent;
	}


	/**
	 * Builds an intent for this service to perform action fetch liking users. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	public static Intent createFetchLikingUsersIntent(Context context, String chatMessageId, int pageNumber) {
		// The page number is sent to getLikingUsers with a fixed page size of 20.
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_FETCH_USERS_WHO_LIKED_THE_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, chatMessageId);
		intent.putExtra(EXTRA_PAGE_NUMBER, pageNumber);
		return intent;
	}

	/**
	 * groupJson must be valid JSON text, since the handler builds a JSONObject from it before
	 * calling updateGroup.
	 */
	public static Intent createUpdateGroupDetailsIntent(Context context, String groupId, String groupJson) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_UPDATE_GROUP_DETAILS);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra(EXTRA_GROUP_JSON, groupJson);
		return intent;
	}

	/**
	 * The user name is carried only so GroupRoleChangedEvent can report who was changed; the
	 * server call uses the group id, user id and role key.
	 */
	public static Intent createChangeRoleIntent(Context context, String groupId, String userId, String roleKey, String userName) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_CHANGE_USER_ROLE);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra(EXTRA_GROUP_USER_ID, userId);
		intent.putExtra(EXTRA_GROUP_USER_ROLE, roleKey);
		intent.putExtra(EXTRA_GROUP_USER_NAME, userName);
		return intent;
	}

	/**
	 * As with the role change, the user name is only echoed in GroupStateChangedEvent.
	 */
	public static Intent createRemoveMemberIntent(Context context, String groupId, String userId, String userName) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_REMOVE_GROUP_MEMBER);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra(EXTRA_GROUP_USER_ID, userId);
		intent.putExtra(EXTRA_GROUP_USER_NAME, userName);
		return intent;
	}

	/**
	 * The list is sent as a string ArrayList extra, and its size later drives the failed-member
	 * count.
	 */
	public static Intent createAddMembersIntent(Context context, String groupId, ArrayList<String> userIds) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_ADD_GROUP_MEMBERS);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putStringArrayListExtra(EXTRA_GROUP_LIST_OF_USERS, userIds);
		return intent;
	}

	/**
	 * Shares EXTRA_QUERY_TEXT with the suggested-users intent; the action string alone separates
	 * the two.
	 */
	public static Intent createSearchGroupIntent(Context context, String queryText) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_SEARCH_GROUP);
		intent.putExtra(EXTRA_QUERY_TEXT, queryText);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored, so nothing is posted for it.
		if (intent != null) {
			// Actions are matched by equals on the constant first, so a null action matches no
			// branch and an unknown action falls through with no event posted.
			final String action = intent.getAction();
			/*
			 * handling services
			 */
			if (ACTION_FETCH_CHAT_MESSAGES.equals(action)) {
				handleFetchChatMessages(intent);
			}
			else if (ACTION_DELETE_CHAT_MESSAGE.equals(action)) {
				handleDeleteChatMessage(intent);
			}
			else if (ACTION_LIKE_CHAT_MESSAGE.equals(action)) {
				handleLikeChatMessage(intent);
			}
			else if (ACTION_BOOKMARK_CHAT_MESSAGE.equals(action)) {
				handleBookmarkChatMessage(intent);
			}
			else if (ACTION_UNBOOKMARK_CHAT_MESSAGE.equals(action)) {
				handleUnbookmarkChatMessage(intent);
			}
			else if (ACTION_UNLIKE_CHAT_MESSAGE.equals(action)) {
				handleUnlikeChatMessage(intent);
			}
			else if (ACTION_CHAT_ATTACHMENT_DISPLAY_NAME_RETRIEVE.equals(action)) {
				handleChatAttachmentDisplayName(intent);
			}
			else if (ACTION_FETCH_USERS_WHO_LIKED_THE_MESSAGE.equals(action)){
				handleFetchLikingUsers(intent);
			}
			else if (ACTION_FETCH_GROUPS.equals(action)) {
				handleFetchGroups(intent);
			}
			else if (ACTION_CREATE_GROUP.equals(action)) {
				handleCreateGroup(intent);
			}
			else if (ACTION_FETCH_SUGGESTED_USERS.equals(action)) {
				handleFetchSuggestedUsers(intent);
			}
			else if (ACTION_REQUEST_GROUP.equals(action)) {
				handleRequestGroup(intent);
			}
			else if (ACTION_CANCEL_REQUEST_GROUP.equals(action)) {
				handleCancelRequestGroup(intent);
			}
			else if (ACTION_JOIN_GROUP.equals(action)) {
				handleJoinGroup(intent);
			}
			else if (ACTION_LEAVE_GROUP.equals(action)) {
				handleLeaveGroup(intent);
			}
			else if (ACTION_UPDATE_GROUP_DETAILS.equals(action)) {
				handleUpdateGroupDetails(intent);
			}
			else if (ACTION_REMOVE_GROUP_MEMBER.equals(action)) {
				handleRemoveGroupMember(intent);
			}
			else if (ACTION_CHANGE_USER_ROLE.equals(action)) {
				handleChangeUserRole(intent);
			}
			else if (ACTION_ADD_GROUP_MEMBERS.equals(action)) {
				handleAddGroupMembers(intent);
			}
			else if (ACTION_SEARCH_GROUP.equals(action)) {
				handleSearchGroup(intent);
			}
		}
	}

	private void handleSearchGroup(Intent intent) {
		// The query is sent even when null or empty; no guard exists here, unlike
		// handleFetchSuggestedUsers.
		String queryString = intent.getStringExtra(EXTRA_QUERY_TEXT);
		try {
			// Only RestException and IOException are caught; both post the same failure event.
			String response = SessionManager.getInstance().getOauthConfig().searchGroups(queryString);
			// The reply is passed on as raw text, together with the query that produced it. Code 1
			// marks success, and a failure posts -1 with an empty reply.
			EventBus.getDefault().post(new GroupSearchResultEvent(queryString, response, 1));
			Logger.debug("GroupsSearched", response);
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupSearchResultEvent(queryString, "", -1));
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupSearchResultEvent(queryString, "", -1));
		}
	}


	/**
	 * Builds an intent for this service to perform action FetchSuggestedUsers. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	public static Intent createFetchSuggestedUsersIntent(Context context, String queryText, boolean showExternalUsers) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_FETCH_SUGGESTED_USERS);
		intent.putExtra(EXTRA_QUERY_TEXT, queryText);
		intent.putExtra(EXTRA_SHOW_EXTERNAL_USERS, showExternalUsers);
		return intent;
	}

	/**
	 * The value passed as groupId is stored under the chat message id key, which is the key
	 * handleDeleteChatMessage reads.
	 */
	public static Intent createDeleteChatMessageIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_DELETE_CHAT_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, groupId);
		return intent;
	}

	public static Intent createLikeChatMessageIntent(Context context, String chatMessageId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_LIKE_CHAT_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, chatMessageId);
		return intent;
	}

	public static Intent createBookmarkChatMessageIntent(Context context, String chatMessageId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_BOOKMARK_CHAT_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, chatMessageId);
		return intent;
	}

	public static Intent createUnbookmarkChatMessageIntent(Context context, String chatMessageId, String chatMessageFlagId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_UNBOOKMARK_CHAT_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, chatMessageId);
		intent.putExtra(EXTRA_CHAT_MESSAGE_FLAG_ID, chatMessageFlagId);
		return intent;
	}

	public static Intent createUnlikeChatMessageIntent(Context context, String chatMessageId, String chatMessageLikeId) {
		Intent intent = new Intent(context, GroupDataService.class);
		intent.setAction(ACTION_UNLIKE_CHAT_MESSAGE);
		intent.putExtra(EXTRA_CHAT_MESSAGE_ID, chatMessageId);
		intent.putExtra(EXTRA_CHAT_MESSAGE_LIKE_ID, chatMessageLikeId);
		return intent;
	}


	private void handleDeleteChatMessage(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);
		// Only null is refused here; an empty id still goes to deleteChatMessage.
		if(chatMessageId == null){
			EventBus.getDefault().post(new NameCount(null, -1));
			return;
		}
		else {
			try {
				SessionManager.getInstance().getOauthConfig().deleteChatMessage(chatMessageId);
				// Success echoes the deleted message id with 1; both failure paths post a null id
				// with -1.
				EventBus.getDefault().post(new NameCount(chatMessageId, 1));
			} catch (RestException e) {
				e.printStackTrace();
				EventBus.getDefault().post(new NameCount(null, -1));
			}
		}
	}

	private void handleLikeChatMessage(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);

		// isEmpty treats both null and "" as missing, so no request is made for either.
		if(TextUtils.isEmpty(chatMessageId)){
			EventBus.getDefault().post(new ContactEntry(null, -1, null));
			return;
		}

		try {
			// The like is sent through SessionManager itself, not getOauthConfig(), and the
			// returned Liker is posted with the message id and 1.
			Liker liker = SessionManager.getInstance().likeChatMessage(chatMessageId);
			EventBus.getDefault().post(new ContactEntry(chatMessageId, 1, liker));

		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ContactEntry(null, -1, null));
		}
	}

	private void handleUnlikeChatMessage(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);
		String chatMessageLikeId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_LIKE_ID);

		// Both ids are needed: the chat message id and the like id from the earlier like. If
		// either is null or empty, the handler posts -1 and makes no request.
		if (TextUtils.isEmpty(chatMessageId) || TextUtils.isEmpty(chatMessageLikeId)) {
			EventBus.getDefault().post(new NamedIndex(null, -1));
			return;
		}

		try {
			SessionManager.getInstance().unlikeChatMessage(chatMessageId, chatMessageLikeId);
			EventBus.getDefault().post(new NamedIndex(chatMessageId, 1));
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new NamedIndex(null, -1));
		}
	}

	private void handleFetchLikingUsers(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);
		int pageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 1);

		Logger.debug(TAG, "Getting users who liked the message with ID: " + chatMessageId + "for pageNumber: " + pageNumber);
		List<User> likingUserList = new ArrayList<User>();

		try {
			// Asks for 20 users per page. On RestException the list stays the empty ArrayList
			// created above, so a failed request falls into the empty-list branch below.
			likingUserList = SessionManager.getInstance().getOauthConfig().getLikingUsers(chatMessageId, pageNumber, 20);
		}
		catch (RestException exception) {
			Logger.error(GroupMembersFragment.TAG, "Error in getting liking users");
			exception.printStackTrace();
		}

		// An empty result, whether from a failure or a page with no likers, posts
		// ChatTarget(chatMessageId, -1); a non-empty one posts the users with the page number.
		if (likingUserList.isEmpty()) {
			Logger.debug(LikingUsersFragment.TAG, "Empty list of liking users");
			EventBus.getDefault().post(new ChatTarget(chatMessageId, -1));
		} else if (likingUserList.size() > 0) {
			EventBus.getDefault().post(new ChatTarget(likingUserList, chatMessageId, pageNumber));
		} else {
			EventBus.getDefault().post(new ChatTarget(chatMessageId, 0));
		}
	}

	private void handleChatAttachmentDisplayName(Intent intent) {
		// Defaults to -1 when no temp id was put in the intent.
		long chatMessageAttachmentTempId = intent.getLongExtra(EXTRA_CHAT_MESSAGE_ATTACHMENT_TEMP_ID, -1);
		String uploadUri = intent.getStringExtra(EXTRA_CHAT_MESSAGE_UPLOAD_URI);


		Uri currentUri = null;
		String fileName = null;

		// With a null Uri string both the file name and the Uri stay null, and the event is still
		// posted with the temp id.
		if (uploadUri != null) {
			currentUri = Uri.parse(uploadUri);
			fileName = MediaUtils.getFileName(this, currentUri);
		}
		// Always posts exactly one GroupAttachment, whatever MediaUtils.getFileName returns.
		EventBus.getDefault().post(new GroupAttachment(fileName, chatMessageAttachmentTempId, currentUri));
	}

	/**
	 * Handle action update group details in the provided background thread with
	 * the
	 * provided parameters.
	 */

	private void handleUpdateGroupDetails(Intent intent) {
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		JSONObject jsonParams;
		try {
			// The JSON text is parsed before the request; a JSONException here skips the network
			// call and posts -1.
			jsonParams = new JSONObject(intent.getStringExtra(EXTRA_GROUP_JSON));

			String response = SessionManager.getInstance().getOauthConfig().updateGroup(groupId, jsonParams);
			// An empty or null reply counts as failure; a non-empty one is handed to
			// CacheManager.handleGroupJson before success is posted, so listeners react after that
			// call has run.
			if (TextUtils.isEmpty(response)) {
				EventBus.getDefault().post(new GroupBadge(groupId, -1));
			} else {
				CacheManager.getInstance().handleGroupJson(response);
				EventBus.getDefault().post(new GroupBadge(groupId, 1));
			}
		}
		catch (BadServerResponseException e) {
			// Status 422 is reported as -2, separate from the generic -1, so listeners can show a
			// different message for it.
			if (e.statusCode == 422) {
				EventBus.getDefault().post(new GroupBadge(groupId, -2));
			} else {
				EventBus.getDefault().post(new GroupBadge(groupId, -1));
			}
			e.printStackTrace();
		} catch (JSONException e) {
			EventBus.getDefault().post(new GroupBadge(groupId, -1));
			e.printStackTrace();
		} catch (RestException e) {
			EventBus.getDefault().post(new GroupBadge(groupId, -1));
			e.printStackTrace();
		} catch (IOException e) {
			EventBus.getDefault().post(new GroupBadge(groupId, -1));
			e.printStackTrace();
		}

	}

	/**
	 * Handle action create group in the provided background thread with the
	 * provided
	 * parameters.
	 */
	private void handleCreateGroup(Intent intent) {
		// The intent carries the group under EXTRA_GROUP_DATA_JSON, as createCreateGroupIntent
		// stores it; it is read back as Group2.
		Group2 parsedGroup = intent.getParcelableExtra(EXTRA_GROUP_DATA_JSON);
		// A group with an empty or null name is refused with the "needs a name" message.
		if (TextUtils.isEmpty(parsedGroup.getTimestampText())) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_name_cant_be_empty), -1));
			return;
		}

		// Creation is split in two phases: this first try creates the group, and each failure in
		// it posts a message string with -1 and returns before any member is added.
		String response = null;
		try {
			response = SessionManager.getInstance().getOauthConfig().createGroup(parsedGroup);
		} catch (BadServerResponseException e) {
			// A 422 reply gets the already-exists message; every other server or session failure
			// gets the generic creating-group message.
			if (e.statusCode == 422){
				EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group_already_exists), -1));
			} else {
				EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			}
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			e.printStackTrace();
			return;
		} catch (IOException e) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			e.printStackTrace();
			return;
		} catch (UserNotLoggedInException e) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			e.printStackTrace();
			return;
		} catch (PasswordExpiredException e) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			e.printStackTrace();
			return;
		} catch (TermsUpdatedException e) {
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
			e.printStackTrace();
			return;
		}
		// The second phase works on the created group as parsed from the server reply, so its id,
		// not the local object, is used to add members.
		Message group = GroupParser.parseGroup(response);
		try {
			// The current user's id is taken out of the mentions; addGroupMembers runs only if
			// mentions remain. With mentions of the current user and one other id, one id is sent;
			// with only the current user, no call is made.
			if (parsedGroup.getMentions().size() > 0){
				parsedGroup.getMentions().remove(CacheManager.getInstance().getCurrentUser().getId());
				if (parsedGroup.getMentions().size() > 0){
					response = SessionManager.getInstance().getOauthConfig().addGroupMembers(group.getId(), parsedGroup.getMentions());
					// The membership reply is parsed, but its result is not used to decide
					// success; any exception from this phase is caught below.
					GroupParser.parseMemberships(response);
				}
			}
			// Success posts the parsed group with 1, not a message string.
			EventBus.getDefault().post(new GroupFilter(group, 1));
		} catch (JSONException e) {
			e.printStackTrace();
			// Failures in the member phase post the generic failure even though the group was
			// already created by the first phase.
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		} catch (BadServerResponseException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		} catch (UserNotLoggedInException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		} catch (PasswordExpiredException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		} catch (TermsUpdatedException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupFilter(getString(R.string.group_failed_creating_group), -1));
		}
	}

	/**
	 * Handle action fetchGroups in the provided background thread with the
	 * provided
	 * parameters.
	 */
	private void handleFetchGroups(Intent intent) {
		// Missing page defaults to 1 and a missing access flag to false; the filter may be null.
		String filter = intent.getStringExtra(EXTRA_GROUP_FILTER);
		int pageNumber = intent.getIntExtra(EXTRA_PAGE_NUMBER, 1);
		boolean filterByAccess = intent.getBooleanExtra(EXTRA_GROUP_FILTER_ACCESS, false);

		try {
			// The page number goes to the server but is not put in GroupPage; the success event
			// always carries 1 in its code slot.
			String rawJson = SessionManager.getInstance().getOauthConfig().getGroups(pageNumber, filter, filterByAccess);
			List<Message> groups = new ArrayList<Message>();

			JSONObject groupsJson = new JSONObject(rawJson);
			JSONArray groupsArray = groupsJson.getJSONArray("groups");
			for(int g = 0; g < groupsArray.length(); g++){
				// Each array entry is turned into a Message through parseGroup, which builds a
				// Group2 from the entry's JSON text.
				groups.add(parseGroup(groupsArray.getString(g)));
			}
			// Every failure branch below posts a null list with -1 and the same filter and access
			// flag, so listeners can match the reply to the request.
			EventBus.getDefault().post(new GroupPage(groups, 1, filter, filterByAccess));

		} catch (RestException e) {
			Log.e(TAG, "JSONException in parsing groups");
			e.printStackTrace();
			EventBus.getDefault().post(new GroupPage(null, -1, filter, filterByAccess));
		} catch (JSONException e) {
			Log.e(TAG, "JSONException in parsing groups");
			e.printStackTrace();
			EventBus.getDefault().post(new GroupPage(null, -1, filter, filterByAccess));
		} catch (IOException e) {
			Log.e(TAG, "JSONException in parsing groups");
			e.printStackTrace();
			EventBus.getDefault().post(new GroupPage(null, -1, filter, filterByAccess));
		}

	}

	/**
	 * Handle action fetch suggested users in the provided background thread.
	 */
	private void handleFetchSuggestedUsers(Intent intent) {
		String queryText = intent.getStringExtra(EXTRA_QUERY_TEXT);
		boolean showExternalUsers = intent.getBooleanExtra(EXTRA_SHOW_EXTERNAL_USERS, false);

		// A null or empty query posts a failed MemberPage right away and makes no request.
		if (TextUtils.isEmpty(queryText)) {
			EventBus.getDefault().post(new MemberPage(null, null, -1));
			return;
		}

		List<User> peopleYouFollow = new ArrayList<User>();
		List<User> allUserList = new ArrayList<User>();
		List<List<User>> users = new ArrayList<List<User>>();
		users.add(peopleYouFollow);
		users.add(allUserList);
		// Localized heading text used to sort results; a section goes to the followed list only
		// when its heading string equals this resource string exactly.
		String peopleYouFollowResponse = getString(R.string.people_you_follow);
		String response = null;
		try {
			 // Request failures post the failed MemberPage and return, so the parse block below
			 // runs only with a reply in hand.
			 response = SessionManager.getInstance().getOauthConfig().getSuggestedUsers(queryText, showExternalUsers);
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MemberPage(null, null, -1));
			return;
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MemberPage(null, null, -1));
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray resultsArray = jsonObject.getJSONArray("results");

			JSONArray nestedArray;

			for (int i = 0; i < resultsArray.length(); i++) {
				jsonObject = resultsArray.getJSONObject(i);
				String heading = jsonObject.getString("heading");
				nestedArray = jsonObject.getJSONArray("entries");

				for (int j = 0; j < nestedArray.length(); j++) {

					JSONObject entry = nestedArray.getJSONObject(j);

					// optString gives "" when type is missing, so such entries are skipped
					// quietly; only entries typed User are kept.
					if (entry.optString("type").equals("User")) {
						User groupUser = UserParser.parseUser(nestedArray.getString(j));

						// For example, with headings equal to the followed resource string and
						// "Others" holding two and three User entries, the followed list gets two
						// users and the other list gets three.
						if (peopleYouFollowResponse.equals(heading)) {
							peopleYouFollow.add(groupUser);
						} else {
							allUserList.add(groupUser);
						}
					}
				}
			}
			// Both lists are posted together with 1; an empty result still counts as success as
			// long as the JSON parsed.
			EventBus.getDefault().post(new MemberPage(peopleYouFollow, allUserList, 1));

		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MemberPage(null, null, -1));
		}
	}

	/**
	 * Handle ACTION_REQUEST_GROUP in the provided background thread with the
	 * provided parameters and post the result as a broadcast event.
	 */
	private void handleRequestGroup(Intent intent) {

		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);

		// Membership events use fixed codes: request succeeds with 2 and fails with 5, cancel 3
		// and 6, join 1 and 4, leave 7 and 8. A null group id posts the failure code at once with
		// no request.
		if (groupId == null) {
			EventBus.getDefault().post(new GroupSetting(groupId, 5));
			return;
		}

		try {
			String requestStatus = "";
			// An empty or null reply is treated as a refused request (5); any non-empty text
			// counts as success (2), and it is not parsed.
			requestStatus = SessionManager.getInstance().getOauthConfig().requestGroupMembership(groupId);
			if (TextUtils.isEmpty(requestStatus)) {
				EventBus.getDefault().post(new GroupSetting(groupId, 5));
			} else {
				EventBus.getDefault().post(new GroupSetting(groupId, 2));
			}
		} catch (RestException e) {
			EventBus.getDefault().post(new GroupSetting(groupId, 5));
			e.printStackTrace();
		}
	}

	/**
	 * Handle ACTION_CANCEL_REQUEST_GROUP in the provided background thread with
	 * the
	 * provided parameters and post the result as a broadcast event.
	 */
	private void handleCancelRequestGroup(Intent intent) {
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);

		if (groupId == null) {
			EventBus.getDefault().post(new GroupSetting(groupId, 6));
			return;
		}

		try {
			SessionManager.getInstance().getOauthConfig().cancelGroupRequest(groupId);
			// Success (3) is posted whenever cancelGroupRequest returns without throwing; the
			// reply is not read.
			EventBus.getDefault().post(new GroupSetting(groupId, 3));
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupSetting(groupId, 6));
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupSetting(groupId, 6));
		}
	}

	/**
	 * Handle ACTION_JOIN_GROUP in the provided background thread with
	 * the provided parameters and post the result as a broadcast event.
	 */
	private void handleJoinGroup(Intent intent) {

		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);

		if (groupId == null) {
			EventBus.getDefault().post(new GroupSetting(groupId, 4));
			return;
		}
		String groupFinalData = null;
		try {
			groupFinalData = SessionManager.getInstance().getOauthConfig().joinGroup(groupId);
			// Join needs a non-empty reply; it is passed to GroupParser.parseGroup before success
			// code 1 is posted, and the parsed result is not kept.
			if (TextUtils.isEmpty(groupFinalData)) {
				EventBus.getDefault().post(new GroupSetting(groupId, 4));
			} else {
				GroupParser.parseGroup(groupFinalData);
				EventBus.getDefault().post(new GroupSetting(groupId, 1));
			}
		} catch (RestException e) {
			EventBus.getDefault().post(new GroupSetting(groupId, 4));
			e.printStackTrace();
		}
	}

	/**
	 * Handle ACTION_LEAVE_GROUP in the provided background thread with
	 * the provided parameters and post the result as a broadcast event.
	 */
	private void handleLeaveGroup(Intent intent) {

		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);

		if (groupId == null) {
			// Leave fails with 8; both request exceptions return before success 7 below can be
			// posted.
			EventBus.getDefault().post(new GroupSetting(groupId, 8));
			return;
		}
		try {
			SessionManager.getInstance().getOauthConfig().leaveGroup(groupId);

		} catch (RestException | IOException e) {
			EventBus.getDefault().post(new GroupSetting(groupId, 8));
			e.printStackTrace();
			return;
		}
		EventBus.getDefault().post(new GroupSetting(groupId, 7));
	}

	/**
	 * Builds a Group2 from one group's JSON text; handleFetchGroups uses it for each entry of the
	 * groups array.
	 */
	public Message parseGroup(String rawJson) {
		return new Group2(rawJson);
	}

	private void handleChangeUserRole(Intent intent) {
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		String userId = intent.getStringExtra(EXTRA_GROUP_USER_ID);
		String roleKey = intent.getStringExtra(EXTRA_GROUP_USER_ROLE);
		String userName = intent.getStringExtra(EXTRA_GROUP_USER_NAME);

		String response = null;
		try {
			// Success needs more than a reply: the group_membership object must hold the same user
			// id and role key that were sent, as checked below.
			response = SessionManager.getInstance().getOauthConfig().changeUserRole(groupId, userId, roleKey);

			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("group_membership");
			String userIdResponse = jsonObject.getString("user_id");
			String userRoleResponse = jsonObject.getString("role_key");

			// If the server sends back a different role key, for example "member" after asking for
			// "admin", the event reports -1 even though the request returned normally.
			if ((userId.equals(userIdResponse)) && (roleKey.equals(userRoleResponse))) {
				EventBus.getDefault().post(new GroupRoleChangedEvent(groupId, userId, roleKey, userName, 1));
			} else {
				EventBus.getDefault().post(new GroupRoleChangedEvent(groupId, userId, roleKey, userName, -1));
			}
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupRoleChangedEvent(groupId, userId, roleKey, userName, -1));
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupRoleChangedEvent(groupId, userId, roleKey, userName, -1));
		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupRoleChangedEvent(groupId, userId, roleKey, userName, -1));
		}
	}

	private void handleRemoveGroupMember(Intent intent) {
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		String userId = intent.getStringExtra(EXTRA_GROUP_USER_ID);
		String userName = intent.getStringExtra(EXTRA_GROUP_USER_NAME);
		try {
			// Success (1) is posted whenever removeGroupMember returns without throwing; its reply
			// is not read.
			SessionManager.getInstance().getOauthConfig().removeGroupMember(groupId, userId);

			EventBus.getDefault().post(new GroupStateChangedEvent(groupId, userId, userName, 1));
		} catch (RestException e) {
			EventBus.getDefault().post(new GroupStateChangedEvent(groupId, userId, userName, -1));
			e.printStackTrace();
		} catch (IOException e) {
			EventBus.getDefault().post(new GroupStateChangedEvent(groupId, userId, userName, -1));
			e.printStackTrace();
		}
	}

	private void handleAddGroupMembers(Intent intent) {
		String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
		ArrayList<String> listOfUsers = intent.getStringArrayListExtra(EXTRA_GROUP_LIST_OF_USERS);

		try {
			// The reply is expected to hold a group_memberships array; a missing key throws
			// JSONException and every user is counted as failed.
			String response = SessionManager.getInstance().getOauthConfig().addGroupMembers(groupId, listOfUsers);

			JSONObject obj = new JSONObject(response);
			JSONArray array = obj.getJSONArray("group_memberships");
			int numberOfAddedMembers = 0;
			for (int i = 0; i < array.length(); i++) {
				// Entries pass the check below unless their id is the text "null".
				if (isValidGroupMembership(array.getJSONObject(i))) {
					numberOfAddedMembers++;
				}
			}
			if (numberOfAddedMembers > 0) {
				// Failed count is the requested count minus the valid entries: sending 5 ids and
				// getting 3 entries with real ids gives 3 added and 2 failed.
				int mumberOfFailedMembers = listOfUsers.size() - numberOfAddedMembers;
				EventBus.getDefault().post(new MembersAddedEvent(groupId, 1, numberOfAddedMembers, mumberOfFailedMembers));
			} else {
				// With no valid entry the whole request counts as failed, with 0 added and every
				// requested user failed.
				EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		} catch (BadServerResponseException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		} catch (UserNotLoggedInException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		} catch (PasswordExpiredException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		} catch (TermsUpdatedException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MembersAddedEvent(groupId, -1, 0, listOfUsers.size()));
		}


	}

	private boolean isValidGroupMembership(JSONObject groupMemberData) {
		try {
			// getString turns a JSON null id into the text "null", which this check treats as a
			// membership that was not created.
			if (("null").equals(groupMemberData.getString("id"))) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any other id, and an entry whose id cannot be read and throws JSONException, counts as
		// added.
		return true;

	}

	private void handleBookmarkChatMessage(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);
		String chatMessageFlagId;

		try {
			// The server's flag id is posted with 1 so the listener can keep it for a later
			// unbookmark; a failure posts a null flag id with -1.
			chatMessageFlagId = SessionManager.getInstance().getOauthConfig().bookmarkChatMessage(chatMessageId);
			EventBus.getDefault().post(new GroupLink(chatMessageId, chatMessageFlagId, 1));
		} catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupLink(chatMessageId, null, -1));
		}
	}

	private void handleUnbookmarkChatMessage(Intent intent) {
		String chatMessageId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_ID);
		String chatMessageFlagId = intent.getStringExtra(EXTRA_CHAT_MESSAGE_FLAG_ID);
		try {
			// Needs both the message id and the flag id from the earlier bookmark. Success echoes
			// both with 1; failure posts a null flag id with -1.
			SessionManager.getInstance().getOauthConfig().unbookmarkChatMessage(chatMessageId, chatMessageFlagId);
			EventBus.getDefault().post(new GroupTopic(chatMessageId, chatMessageFlagId, 1));
		}

		catch (RestException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new GroupTopic(chatMessageId, null, -1));
		}
	}

}
