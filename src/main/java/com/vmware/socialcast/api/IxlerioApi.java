/*
 * Client for a community REST API that turns relative path templates into https requests on the
 * host of the session's callback URI. Calls take one of three routes. startRequest sends the
 * request on its own worker thread through createRequest and reports back through ResultTask
 * callbacks. requestSync starts the same worker and blocks the caller on a CountDownLatch until a
 * callback runs. The remaining methods call the RestClient transport directly on the caller's
 * thread. One instance is shared through getInstance, which must first be given client id, secret
 * and redirect URI. Worker requests sit in pendingRequests from start until they finish, so
 * cancelAll and signOut can flag them.
 */
package com.vmware.socialcast.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vmware.ixlerio.json.LikeParser;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.ContactType;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.PushSettings;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.BadServerResponseException;
import com.vmware.socialcast.network.OAuthTokenManager;
import com.vmware.socialcast.network.PasswordExpiredException;
import com.vmware.socialcast.network.RestClient;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SecurityException;
import com.vmware.socialcast.network.TermsUpdatedException;
import com.vmware.socialcast.network.UserNotLoggedInException;
import com.vmware.socialcast.util.AttachmentValidator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both interfaces. Every OAuthProvider method forwards unchanged to the token manager
 * in session, and the remaining public methods build paths and send them through transport.
 */
public final class IxlerioApi implements RequestHandler, OAuthProvider {
	/**
	 * Copy-on-write, so cancelAll walks a snapshot while worker threads remove their own entries
	 * in execute's finally block without a ConcurrentModificationException.
	 */
	private List<ApiRequest> pendingRequests = new CopyOnWriteArrayList<ApiRequest>();
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to threads that skip the synchronized block.
	 */
	static volatile IxlerioApi instance;
	/**
	 * An OAuthTokenManager created in the constructor; it is also handed to transport, so both see
	 * the same tokens and callback URI.
	 */
	private OAuthProvider session;
	/**
	 * The RestClient that performs every HTTP call, whether from a worker thread or directly from
	 * the caller's thread.
	 */
	RestClient transport;

	/**
	 * Values whose toString gives the wire label sent as content_filter; the URL builders here
	 * only use PHOTO.
	 */
	public enum ContentFilter {
		PHOTO("photo"), VIDEO("video"), LINK("link"), ATTACHMENT("attached_file");

		private String label;

		@SuppressLint("DefaultLocale")
		ContentFilter(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	};

	/**
	 * Only sets the cancelled flag on each pending request. No thread is interrupted and no
	 * connection is closed; execute checks the flag after the transport returns and then routes
	 * the reply to onFailure.
	 */
	public void cancelAll() {
		Iterator<ApiRequest> itr = pendingRequests.iterator();
		while (itr.hasNext()) {
			ApiRequest req = itr.next();
			req.cancel();
		}
	}

	public enum HttpMethod {
		DELETE, GET, POST, PUT, UPDATE
	}

	/**
	 * A Runnable whose run executes the subclass's request against the URI stored by startThread.
	 * The result and cancelled fields are written and read across the caller and worker threads.
	 */
	public abstract static class ApiRequest implements Runnable {
		private Uri uri;
		protected String result;
		protected boolean cancelled;

		/**
		 * The return value of execute is dropped here; callers read the stored result through
		 * getResult.
		 */
		@Override
		public void run() {
			execute(uri);
		}

		public String getResult() {
			return result;
		}

		/**
		 * The URI is stored before the thread starts, so run never sees a null uri. The thread
		 * name carries the full URI.
		 */
		public void startThread(Uri uri, int priority) {
			this.uri = uri;
			final Thread t = new Thread(this, "SCAPI " + uri.toString());
			t.setPriority(priority);
			t.start();
		}

		/**
		 * Runs the worker one priority step below the caller, clamped at the minimum: a caller at
		 * priority 5 gives 4, and a caller at 1 gives max(0, 1) = 1.
		 */
		public void start(Uri uri) {
			int priority = Thread.currentThread().getPriority();
			startThread(uri, Math.max(priority - 1, Thread.MIN_PRIORITY));
		}

		public void cancel() {
			cancelled = true;
		}

		/**
		 * Implementations do the network call, set result and invoke the callbacks; createRequest
		 * holds the only implementation here.
		 */
		protected abstract String execute(Uri uri);
	}

	public static final String TAG = IxlerioApi.class.getName();

	/**
	 * Pending worker requests are flagged before the session clears its tokens, so any reply that
	 * arrives afterwards goes to onFailure and not to onSuccess.
	 */
	@Override
	public void signOut(String refresh) {
		cancelAll();
		this.session.signOut(refresh);
	}

	@Override
	public Uri rewriteUri(Uri uri) {
		return this.session.rewriteUri(uri);
	}

	public enum SearchType {
		USER("User"), GROUP("Group"), TOPIC("Topic");

		@SuppressLint("DefaultLocale")
		SearchType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		private String label;

	};

	/**
	 * Returned as the result when a request fails, is interrupted or is cancelled.
	 */
	final static String EMPTY = String.valueOf("");
	final static String TRUE_STRING = String.valueOf(true);
	final static String FALSE_STRING = String.valueOf(false);

	/**
	 * Templates whose upper-case token is swapped in with String.replace. Ids are inserted as
	 * given, without URL encoding.
	 */
	final static String DASHBOARDS_URL = "/api/users/USER_ID/messages";
	final static String EXTERNAL_SYSTEM_URL = "/api/external_systems/EXTERNAL_SYSTEM_ID";
	final static String USER_FOLLOWERS_URL = "/api/users/USER_ID/followers";
	final static String USERPHOTOS_URL = "/api/users/USER_ID/attachments";
	final static String GROUP_URL = "/api/groups/GROUP_ID";
	final static String GROUP_CHAT_URL = "/api/groups/GROUP_ID/chat_messages";
	final static String GROUP_MEMBERSHIPS_URL = "/api/groups/GROUP_ID/memberships";
	final static String GROUP_ADD_MEMBERS_URL = "/api/groups/GROUP_ID/memberships/add_members.json";

	/**
	 * Photo-filtered messages of a user. The page is clamped to at least 1, so page 0 sends
	 * page=1. Comment, comment-like and like counts are each capped at 1. This static
	 * three-argument form is separate from the private two-argument instance method of the same
	 * name further down.
	 */
	static String userMessagesUrl(String nodeId, int page, int perPage) {
		Builder ub = Uri.parse(DASHBOARDS_URL.replace("USER_ID", nodeId))
				.buildUpon();
		ub.appendQueryParameter("page", String.valueOf(Math.max(page, 1)));
		ub.appendQueryParameter("per_page", String.valueOf(perPage));
		ub.appendQueryParameter("content_filter",
				ContentFilter.PHOTO.toString());
		ub.appendQueryParameter("comments_limit", "1");
		ub.appendQueryParameter("comment_likes_limit", "1");
		ub.appendQueryParameter("likes_limit", "1");
		return ub.toString();
	}

	/**
	 * Photo-filtered messages of an external system, with page clamped to at least 1, e.g. id "3",
	 * page 0, perPage 12 gives
	 * "/api/external_systems/3/messages?page=1&per_page=12&content_filter=photo". No comment or
	 * like limits are sent.
	 */
	static String externalSystemPhotosUrl(String nodeId, int page, int perPage) {
		Builder ub = Uri
				.parse(EXTERNAL_SYSTEM_URL.replace("EXTERNAL_SYSTEM_ID",
						nodeId).concat("/messages")).buildUpon();
		ub.appendQueryParameter("page", String.valueOf(Math.max(page, 1)));
		ub.appendQueryParameter("per_page", String.valueOf(perPage));
		ub.appendQueryParameter("content_filter",
				ContentFilter.PHOTO.toString());		
		return ub.toString();
	}

	static String userFollowersUrl(String nodeId) {
		StringBuilder buffer = new StringBuilder(USER_FOLLOWERS_URL.replace(
				"USER_ID", nodeId));
		return buffer.toString();
	}

	/**
	 * Adds the follower id as a further path segment: nodeId "7" and user2Id "9" give
	 * "/api/users/7/followers/9".
	 */
	static String userFollowerUrl(String nodeId, String user2Id) {
		StringBuilder buffer = new StringBuilder(userFollowersUrl(nodeId));
		buffer.append("/").append(user2Id);
		return buffer.toString();
	}

	static String groupUrl(String groupId) {
		return GROUP_URL.replace("GROUP_ID", groupId);
	}

	static String groupAddMembersUrl(String groupId) {
		return GROUP_ADD_MEMBERS_URL.replace("GROUP_ID", groupId);
	}

	static String groupChatMessagesUrl(String group) {
		return GROUP_CHAT_URL.replace("GROUP_ID", group);
	}

	static String groupMembershipsUrl(String groupId) {
		return GROUP_MEMBERSHIPS_URL.replace("GROUP_ID", groupId);
	}

	/**
	 * Paging is sent only for page > 0; for page 0 or less both page and per_page are left out and
	 * perPage is ignored. Example: ("5", 2, 25) gives
	 * "/api/groups/5/members?page=2&per_page=25&separate_roles=true&send_user_presence=true".
	 */
	static String groupMembersUrl(String groupNode, int page, int perPage) {
		Builder ub = Uri.parse(groupUrl(groupNode) + "/members").buildUpon();
		if (page > 0) {
			ub.appendQueryParameter("page", String.valueOf(page));
			ub.appendQueryParameter("per_page", String.valueOf(perPage));
		}
		ub.appendQueryParameter("separate_roles", "true");
		ub.appendQueryParameter("send_user_presence", TRUE_STRING);
		return ub.build().toString();
	}

	/**
	 * Fixed to the first page of up to 500 members filtered to role=admin; getPendingRequests uses
	 * this URL.
	 */
	static String groupAdminsUrl(String groupNode) {
		Builder ub = Uri.parse(groupUrl(groupNode) + "/members").buildUpon();
		ub.appendQueryParameter("page", String.valueOf(1));
		ub.appendQueryParameter("per_page", String.valueOf(500));
		ub.appendQueryParameter("role", "admin");
		return ub.build().toString();
	}

	/**
	 * Unlike the user and stream builders, the page is passed through unclamped, so 0 or a
	 * negative number goes to the server as is.
	 */
	static String groupMessagesUrl(String groupNode, int page, int perPage) {
		Builder ub = Uri.parse(groupUrl(groupNode) + "/messages").buildUpon();

		ub.appendQueryParameter("page", String.valueOf(page));
		ub.appendQueryParameter("per_page", String.valueOf(perPage));
		ub.appendQueryParameter("html_styling", "inline");
		ub.appendQueryParameter("comments_limit", "1");
		ub.appendQueryParameter("comment_likes_limit", "1");
		ub.appendQueryParameter("likes_limit", "1");

		return ub.build().toString();
	}

	final static String MESSAGES_URL = "/api/messages/";
	final static String TOPICS_URL = "/api/topics/";

	/**
	 * MESSAGES_URL ends in a slash, so the id becomes the last path segment: "12" gives
	 * "/api/messages/12".
	 */
	static String messageUrl(String nodeId) {
		StringBuilder buffer = new StringBuilder(MESSAGES_URL).append(nodeId);
		return buffer.toString();
	}

	static String topicUrl(String nodeId) {
		StringBuilder buffer = new StringBuilder(TOPICS_URL).append(nodeId);
		return buffer.toString();
	}

	/**
	 * Stream messages at a fixed 10 per page, page clamped to at least 1, with comment and like
	 * counts capped at 1 and inline HTML styling.
	 */
	private static String streamMessagesUrl(String nodeId, int page) {
		StringBuilder buffer = new StringBuilder(
				"/api/streams/STREAM_ID/messages".replace("STREAM_ID", nodeId));

		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		ub.appendQueryParameter("page", String.valueOf(Math.max(page, 1)));
		ub.appendQueryParameter("per_page", String.valueOf(10));
		ub.appendQueryParameter("comments_limit", "1");
		ub.appendQueryParameter("comment_likes_limit", "1");
		ub.appendQueryParameter("likes_limit", "1");
		ub.appendQueryParameter("html_styling", "inline");
		String urlString = ub.build().toString();

		return urlString;
	}

	/**
	 * Same as streamMessagesUrl without the comment and like limits.
	 */
	private static String streamMessagesCompactUrl(String nodeId, int page) {
		StringBuilder buffer = new StringBuilder(
				"/api/streams/STREAM_ID/messages".replace("STREAM_ID", nodeId));

		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		ub.appendQueryParameter("page", String.valueOf(Math.max(page, 1)));
		ub.appendQueryParameter("per_page", String.valueOf(10));
		ub.appendQueryParameter("html_styling", "inline");

		String urlString = ub.build().toString();

		return urlString;
	}

	final static String SUGGESTION_URL = "/api/search/suggestions";

	/**
	 * Uri.Builder percent-encodes the query. Because max_results is always appended, the result
	 * always contains a "?", which searchUrl relies on when it adds "&" parameters by hand.
	 */
	static String searchSuggestionsUrl(String query, int maxResults) {
		Builder ub = Uri.parse(SUGGESTION_URL).buildUpon();
		ub.appendQueryParameter("max_results", String.valueOf(maxResults));
		ub.appendQueryParameter("q", query);
		return ub.build().toString();
	}

	/**
	 * The types and the visibility filter are appended as raw text after an already built URL, so
	 * their brackets are not encoded. Types [USER, GROUP] add "&types[]=User&types[]=Group" before
	 * "&group_filter[visibility]=public". An empty list adds no types.
	 */
	static String searchUrl(String query, int maxResults,
			List<SearchType> types) {
		StringBuilder buffer = new StringBuilder(searchSuggestionsUrl(query,
				maxResults));
		Iterator<SearchType> itr = types.iterator();
		while (itr.hasNext()) {
			buffer.append("&types[]=").append(itr.next());
		}
		buffer.append("&group_filter[visibility]=public");
		return buffer.toString();
	}

	/**
	 * The group context is added only when both myValue and myID are non-null. Only myID is sent,
	 * raw, as context_id; myValue is tested but never sent, and context_type is always Group.
	 */
	static String searchUrlInContext(String query, int maxResults,
			List<SearchType> types, String myValue, String myID) {
		StringBuilder buffer = new StringBuilder(searchSuggestionsUrl(query,
				maxResults));
		Iterator<SearchType> itr = types.iterator();
		while (itr.hasNext()) {
			buffer.append("&types[]=").append(itr.next());
		}
		buffer.append("&group_filter[visibility]=public");

		if (myValue != null && myID != null) {
			buffer.append("&context_type=Group");
			buffer.append("&context_id=" + myID);
		}
		return buffer.toString();
	}

	final static String POLLS_URL = "/api/polls/";

	static String pollUrl(String pollId) {
		StringBuilder buffer = new StringBuilder(POLLS_URL).append(pollId);
		return buffer.toString();
	}

	final static String CONVERSATIONS_URL = "/api/conversations/";

	static String conversationUrl(String nodeId) {
		StringBuilder buffer = new StringBuilder(CONVERSATIONS_URL)
				.append(nodeId);
		return buffer.toString();
	}

	static String conversationAcknowledgeUrl(String remarkId) {
		StringBuilder buffer = new StringBuilder(conversationUrl(remarkId));
		buffer.append("/acknowledge");
		return buffer.toString();
	}

	/**
	 * Puts a comma after every id and then replaces the last character, so ["a","b"] gives "a,b,"
	 * and then "a,b". The list needs at least one id: with none the buffer is empty and replace
	 * gets a start of -1, which throws StringIndexOutOfBoundsException.
	 */
	static String joinIds(List<String> ids) {
		StringBuilder buffer = new StringBuilder();
		Iterator<String> itr = ids.iterator();
		while (itr.hasNext()) {
			buffer.append(itr.next()).append(",");
		}
		buffer.replace(buffer.length() - 1, buffer.length(), EMPTY);
		return buffer.toString();
	}

	/**
	 * Returns the value of the first user parameter whose name equals ContactType.EMAIL's string,
	 * or EMPTY when there is none.
	 */
	static String emailOf(User user) {
		String val = EMPTY;
		Iterator<BasicNameValuePair> itr = user.getParams().iterator();
		while (itr.hasNext()) {
			BasicNameValuePair entry = itr.next();
			if (ContactType.EMAIL.toString().equals(entry.getName())) {
				val = entry.getValue();
				break;
			}
		}
		return val;
	}

	/**
	 * One entry per user, in list order. A user without an email contributes an empty string,
	 * which still produces a comma in joinIds.
	 */
	static List<String> emailsOf(List<User> users) {
		List<String> emails = new ArrayList<String>();
		Iterator<User> uItr = users.iterator();
		while (uItr.hasNext()) {
			emails.add(emailOf(uItr.next()));
		}
		return emails;
	}

	/**
	 * The joined list is encoded as one value, so the commas are encoded too: "a@x" and "b@y"
	 * become "a%40x%2Cb%40y". If encoding throws, the unencoded list is sent.
	 */
	static String conversationMembersUrl(String remarkId, List<User> members) {
		String memberEmails = joinIds(emailsOf(members));
		try {
			memberEmails = URLEncoder.encode(memberEmails, UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder buffer = new StringBuilder(conversationUrl(remarkId))
				.append("/members?members_emails=").append(memberEmails);
		return buffer.toString();
	}

	/**
	 * Produces one "&client_device[<type>]=true" or "=false" fragment for the given push type.
	 */
	static String clientDeviceParam(PushSettings.PushType type, PushSettings settings) {
		String value = String.valueOf(settings.isEnabled(type));
		return "&client_device[" + type.toString() + "]=" + value;
	}

	final static String CLIENT_DEVICES = "/api/client_devices";

	/**
	 * The first argument is sent twice, as registration_id and as client_device[registration_id].
	 * Only the device model is URL-encoded; both ids are inserted raw.
	 */
	static String clientDevicesUrl(String tid, String did, String devModel) {
		StringBuilder buffer = new StringBuilder(CLIENT_DEVICES)
				.append("?registration_id=").append(tid)
				.append("&client_device[registration_id]=").append(tid)
				.append("&client_device[user_id]=").append(did)
				.append("&client_device[os_version]=").append(urlEncode(devModel));
		return buffer.toString();
	}

	/**
	 * Adds one enabled flag per PushSettings.PushType, in the enum's declaration order, after the
	 * base device parameters.
	 */
	static String clientDeviceUrl(String tid, String did, String devModel,
			PushSettings settings) {
		StringBuilder buffer = new StringBuilder(clientDevicesUrl(tid, did,
				devModel));
		PushSettings.PushType[] types = PushSettings.PushType.values();
		for (PushSettings.PushType type : types) {
			buffer.append(clientDeviceParam(type, settings));
		}
		return buffer.toString();
	}

	/**
	 * Canonical charset name handed to URLEncoder.
	 */
	private static final String UTF8 = Charset.forName("UTF-8").name();

	/**
	 * Falls back to the unencoded input if the charset is rejected, so callers always get a string
	 * back.
	 */
	static String urlEncode(String what) {
		String encoded = what;
		try {
			encoded = URLEncoder.encode(what, UTF8);
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}

	final static String USERS_URL = "/api/users/";

	static String userUrl(String userId) {
		StringBuilder buffer = new StringBuilder(USERS_URL).append(userId);
		return buffer.toString();
	}

	final static String GROUPS_URL = "/api/groups/";

	static String groupPath(String _id) {
		StringBuilder buffer = new StringBuilder(GROUPS_URL).append(_id);
		return buffer.toString();
	}

	/**
	 * Private, so instances come only from getInstance. The token manager is created before the
	 * RestClient because the client is built around it.
	 */
	private IxlerioApi(String clientId, String secret, String callback) {
		this.session = new OAuthTokenManager(clientId, secret,
				callback);
		this.transport = new RestClient(this.session);
	}

	/**
	 * Throws Error while any of the three static OAuthTokenManager fields is still null. Otherwise
	 * it passes them to the three-argument form, which returns the existing instance if there is
	 * one.
	 */
	public static IxlerioApi getInstance() {
		if (OAuthTokenManager.clientId == null
				|| OAuthTokenManager.clientSecret == null
				|| OAuthTokenManager.redirectUri == null) {
			throw new Error(
					"Must call getInstance(clientId, secret, redirectUri) to initialize SCAPI first.");
		}
		return getInstance(OAuthTokenManager.clientId,
				OAuthTokenManager.clientSecret,
				OAuthTokenManager.redirectUri);
	}

	private static final Object LOCK = new Object();

	/**
	 * Double-checked locking: the unlocked test skips synchronization once the instance exists,
	 * and the second test under LOCK stops two threads from each building one. Arguments passed
	 * after the first construction are ignored.
	 */
	public static IxlerioApi getInstance(String clientId, String secret,
			String callback) {

		if (IxlerioApi.instance == null) {
			synchronized (LOCK) {
				if (IxlerioApi.instance == null) {
					IxlerioApi.instance = new IxlerioApi(clientId, secret,
							callback);
				}
			}
		}

		return IxlerioApi.instance;
	}

	/**
	 * Stored statically in RestClient and read back by toString.
	 */
	public static void setAppVersion(String appVersion) {
		RestClient.setAppVersion(appVersion);
	}

	/**
	 * The OAuthProvider methods from here to startAuthorization only forward to session, so
	 * callback, token and login state all live in the token manager.
	 */
	@Override
	public Uri getCallbackUri() {
		return this.session.getCallbackUri();
	}

	@Override
	public void setCallbackUri(Uri uri) {
		this.session.setCallbackUri(uri);
	}

	@Override
	public String getAccessToken() {
		return this.session.getAccessToken();
	}

	@Override
	public Bundle saveState() {
		return this.session.saveState();
	}

	@Override
	public void restoreState(Bundle bundle) {
		this.session.restoreState(bundle);
	}

	@Override
	public String getRefreshToken() {
		return this.session.getRefreshToken();
	}

	@Override
	public boolean isRefreshTokenExpired() {
		return this.session.isRefreshTokenExpired();
	}

	@Override
	public boolean isLoginRequired() {
		return this.session.isLoginRequired();
	}

	@Override
	public Uri getLoginUri() {
		return this.session.getLoginUri();
	}

	@Override
	public Uri getRedirectUri() {
		return this.session.getRedirectUri();
	}

	@Override
	public Uri getLogoutUri() {
		return this.session.getLogoutUri();
	}

	@Override
	public boolean isTrustedUri(Uri uri) {
		return this.session.isTrustedUri(uri);
	}

	@Override
	public String extractTenant(Uri uri) {
		return this.session.extractTenant(uri);
	}

	@Override
	public String getStoredToken(String key) {
		return this.session.getStoredToken(key);
	}

	@Override
	public String getPreference(String key) {
		return session.getPreference(key);
	}

	@Override
	public ApiRequest startAuthorization(String subscription, ResultTask onSuccess,
			ResultTask callback) {
		return session.startAuthorization(subscription, onSuccess, callback);
	}

	/**
	 * Blocking wrapper around getUserInfoAsync. The same task is given as both success and failure
	 * callback, so the latch is counted down by whichever path runs it. If the transport threw,
	 * result in the request was never assigned and getResult returns it unset; if the wait is
	 * interrupted, EMPTY is returned.
	 */
	public String getUserInfo() {
		final CountDownLatch lock = new CountDownLatch(1);
		ResultTask rt = new ResultTask() {
			@Override
			public void run() {
				lock.countDown();
			}
		};
		ApiRequest req = getUserInfoAsync(rt, rt);
		String result = EMPTY;
		try {
			lock.await();
			result = req.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	public ApiRequest getUserInfoAsync(ResultTask onSuccess,
			ResultTask onFailure) {
		return startRequest("/api/userinfo", HttpMethod.GET, onSuccess,
				onFailure);
	}

	/**
	 * The template is built as "/api/users/USER_ID" and the token is replaced with the raw id,
	 * then sent as a blocking GET.
	 */
	public String getUser(String userId) throws RestException {
		final String path = IxlerioApi.USERS_URL + "USER_ID";
		return requestSync(path.replace("USER_ID", userId), HttpMethod.GET);
	}

	public ApiRequest getUserAsync(String userId, final ResultTask onSuccess,
			ResultTask onFailure) {
		final String path = IxlerioApi.USERS_URL + "USER_ID";
		return startRequest(path.replace("USER_ID", userId), HttpMethod.GET,
				onSuccess, onFailure);
	}

	public ApiRequest getExternalSystemAsync(String externalSystemId,
			final ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(
				EXTERNAL_SYSTEM_URL.replace("EXTERNAL_SYSTEM_ID", externalSystemId),
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Used by externalSystemMessagesAsync. It sends the page unclamped and no per_page, so the
	 * server's default page size applies.
	 */
	private String externalSystemMessagesUrl(String nodeId, int page) {
		StringBuilder buffer = new StringBuilder(
				EXTERNAL_SYSTEM_URL.replace("EXTERNAL_SYSTEM_ID", nodeId));
		Builder ub = Uri.parse(buffer.append("/messages").toString())
				.buildUpon();
		ub.appendQueryParameter("page", String.valueOf(page));
		ub.appendQueryParameter("html_styling", "inline");
		String url = ub.build().toString();
		return url;
	}

	/**
	 * Used for the user message feed: fixed 10 per page, page unclamped, no content filter, and
	 * comment and like counts capped at 1.
	 */
	private String userMessagesUrl(String nodeId, int page) {
		StringBuilder buffer = new StringBuilder(
				DASHBOARDS_URL.replace("USER_ID", nodeId));

		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		ub.appendQueryParameter("html_styling", "inline");
		ub.appendQueryParameter("page", String.valueOf(page));
		ub.appendQueryParameter("per_page", String.valueOf(10));
		ub.appendQueryParameter("comments_limit", "1");
		ub.appendQueryParameter("comment_likes_limit", "1");
		ub.appendQueryParameter("likes_limit", "1");

		String urlString = ub.build().toString();

		return urlString;
	}

	public ApiRequest userMessagesAsync(String userId, int page,
			ResultTask onSuccess, ResultTask onFailure) {
		String url = userMessagesUrl(userId, page);
		return startRequest(url, HttpMethod.GET, onSuccess, onFailure);
	}

	public ApiRequest externalSystemMessagesAsync(String nodeId, int page,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(externalSystemMessagesUrl(nodeId, page),
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Sent directly through transport on the caller's thread, so it is not in pendingRequests and
	 * cancelAll has no effect on it. Uri.Builder encodes the query text.
	 */
	public String searchUsers(String query) throws RestException, IOException {
		String result = null;
		Uri uri = buildUri("/api/users/search");
		uri = uri.buildUpon().appendQueryParameter("q", query).build();
		result = transport.get2(uri);
		return result;
	}

	public ApiRequest getUserBadgesAsync(String userId,
			final ResultTask onSuccess, ResultTask onFailure) {
		final String path = IxlerioApi.USERS_URL + "USER_ID/badges";
		return startRequest(path.replace("USER_ID", userId), HttpMethod.GET,
				onSuccess, onFailure);
	}

	/**
	 * Despite its name, this goes through the static userMessagesUrl with the photo filter,
	 * hitting the user's messages path rather than USERPHOTOS_URL.
	 */
	public ApiRequest userPhotosAsync(String nodeId, int page, int perPage,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(userMessagesUrl(nodeId, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	public ApiRequest externalSystemPhotosAsync(String nodeId, int page,
			int perPage, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(externalSystemPhotosUrl(nodeId, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	public ApiRequest followUserAsync(String nodeId, ResultTask onSuccess,
			ResultTask onFailure) {
		return startRequest(userFollowersUrl(nodeId), HttpMethod.POST,
				onSuccess, onFailure);
	}

	/**
	 * DELETE on "/api/users/<nodeId>/followers/<fId>".
	 */
	public ApiRequest unfollowUserAsync(String nodeId, String fId,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(userFollowerUrl(nodeId, fId), HttpMethod.DELETE,
				onSuccess, onFailure);
	}

	/**
	 * Blocking POST to "/api/groups/<id>/join"; a reported failure is rethrown by requestSync.
	 */
	public String joinGroup(String groupNode) throws RestException {
		StringBuilder buffer = new StringBuilder(groupUrl(groupNode)).append(
				"/join");
		return requestSync(buffer.toString(), HttpMethod.POST);
	}

	/**
	 * The request handle is discarded, so this call can only be stopped through cancelAll.
	 */
	public void joinGroupAsync(String groupNode, ResultTask onSuccess,
			ResultTask onFailure) {
		startRequest(
				new StringBuilder(groupUrl(groupNode)).append("/join")
						.toString(), HttpMethod.POST, onSuccess, onFailure);
	}

	public String leaveGroup(String groupNode) throws RestException, IOException {
		StringBuilder buffer = new StringBuilder(groupUrl(groupNode)).append(
				"/leave");
		return requestSync(buffer.toString(), HttpMethod.DELETE);
	}

	public void leaveGroupAsync(String groupNode, ResultTask onSuccess,
			ResultTask onFailure) {
		startRequest(
				new StringBuilder(groupUrl(groupNode)).append("/leave")
						.toString(), HttpMethod.DELETE, onSuccess, onFailure);
	}

	public ApiRequest getGroupMembershipsAsync(ResultTask onSuccess,
			ResultTask onFailure) {
		return startRequest("/api/group_memberships", HttpMethod.GET,
				onSuccess, onFailure);
	}

	public String getGroupMembers(String groupNode, int page, int perPage)
			throws RestException {
		return requestSync(groupMembersUrl(groupNode, page, perPage),
				HttpMethod.GET);
	}

	public ApiRequest fetchGroupMembers(String groupNode, int page,
			int perPage, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(groupMembersUrl(groupNode, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	public String getGroup(String groupNode) throws RestException, IOException {
		return requestSync(groupUrl(groupNode), HttpMethod.GET);
	}

	public ApiRequest getGroupMessagesAsync(String nodeId, int page,
			int perPage, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(groupMessagesUrl(nodeId, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * POSTs a flag on the message and returns only what Message2.parseFlag extracts from the
	 * reply.
	 */
	public String bookmarkChatMessage(String messageNode) throws RestException {
		String result = requestSync(
				new StringBuilder(messageUrl(messageNode)).append("/flags")
						.toString(), HttpMethod.POST);
		return Message2.parseFlag(result);
	}

	public ApiRequest flagMessageAsync(String messageNode,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(
				new StringBuilder(messageUrl(messageNode)).append("/flags")
						.toString(), HttpMethod.POST, onSuccess, onFailure);
	}

	/**
	 * DELETE on "/api/messages/<id>/flags/<fId>"; the reply body is discarded.
	 */
	public void unbookmarkChatMessage(String messageNode, String fId)
			throws RestException {
		requestSync(new StringBuilder(messageUrl(messageNode)).append("/flags")
				.append("/").append(fId).toString(), HttpMethod.DELETE);
	}

	public ApiRequest unflagMessageAsync(String messageNode, String fId,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(
				new StringBuilder(messageUrl(messageNode)).append("/flags")
						.append("/").append(fId).toString(), HttpMethod.DELETE,
				onSuccess, onFailure);
	}

	public String getStreams() throws RestException {
		return requestSync("/api/streams/", HttpMethod.GET);
	}

	public ApiRequest getStreamMessagesCompactAsync(String nodeId, int page,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(streamMessagesCompactUrl(nodeId, page),
				HttpMethod.GET, onSuccess, onFailure);
	}

	public ApiRequest getStreamMessagesAsync(String nodeId, int page,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(streamMessagesUrl(nodeId, page), HttpMethod.GET,
				onSuccess, onFailure);
	}

	/**
	 * The query is written into the path by hand; buildUri concatenates the path after the host,
	 * so the "?" survives as the start of the query.
	 */
	public ApiRequest getMessageAsync(final String messageId,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(messageUrl(messageId) + "?html_styling=inline",
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Searches users and groups at up to 60 results, scoped to a group when both myValue and myID
	 * are non-null.
	 */
	public String searchPeople(String query, String myValue, String myID)
			throws RestException {
		return searchInContext(query, Arrays.asList(new SearchType[] {
				SearchType.USER, SearchType.GROUP }), myValue, myID);
	}

	public String searchTags(String query) throws RestException {
		return searchWithTypes(query, Arrays.asList(new SearchType[] { SearchType.TOPIC }));
	}

	/**
	 * Asynchronous search with the result count fixed at 60.
	 */
	public ApiRequest searchAsync(String query, List<SearchType> types,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(searchUrl(query, 60, types), HttpMethod.GET,
				onSuccess, onFailure);
	}

	public String searchWithTypes(String query, List<SearchType> types)
			throws RestException {
		return requestSync(searchUrl(query, 60, types), HttpMethod.GET);
	}

	public String searchInContext(String query, List<SearchType> types,
			String myValue, String myID) throws RestException {
		return requestSync(
				searchUrlInContext(query, 60, types, myValue, myID),
				HttpMethod.GET);
	}

	/**
	 * The group_ids[] filter is added only when groupId is neither null nor empty. Chat messages
	 * are included, pages hold 20 items, and comment and like counts are set to 0.
	 */
	public String searchMessages(final String query, String groupId, int page) throws RestException, IOException {
		Uri uri = buildUri("/api/messages/search");
		Builder builder = uri
				.buildUpon()
				.appendQueryParameter("q", query);
		if (!TextUtils.isEmpty(groupId)) {
			builder.appendQueryParameter("group_ids[]", groupId);
		}
		uri = builder
				.appendQueryParameter("include_chat", Boolean.toString(true))
				.appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("per_page", String.valueOf(20))
				.appendQueryParameter("comments_limit", "0")
				.appendQueryParameter("comment_likes_limit", "0")
				.appendQueryParameter("likes_limit", "0")
				.appendQueryParameter("html_styling", "inline").build();
		String result = transport.get2(uri);
		return result;
	}

	/**
	 * GETs the given topic's page of messages, with inline HTML styling and comment and like
	 * counts set to 0.
	 */
	public String searchTopics(final String topicId, int page) throws RestException, IOException {
		Uri uri = buildUri(topicUrl(topicId));
		uri = uri.buildUpon().appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("html_styling", "inline").appendQueryParameter("comments_limit", "0")
						.appendQueryParameter("comment_likes_limit", "0")
						.appendQueryParameter("likes_limit", "0").build();
		final String result = transport.get2(uri);
		return result;
	}

	/**
	 * Asks the suggestions endpoint for users only, capped by per_page=60 rather than the
	 * max_results parameter used by searchSuggestionsUrl. External contributors are requested only
	 * when includeExternal is true.
	 */
	public String getSuggestedUsers(final String query, boolean includeExternal) throws RestException, IOException {
		Uri uri = buildUri(SUGGESTION_URL);
		Builder builder = uri
				.buildUpon()
				.appendQueryParameter("q", query)
				.appendQueryParameter("types[]", "User");
		if (includeExternal) {
			builder.appendQueryParameter("include_external_contributors", "true");
		}
		uri = builder.appendQueryParameter("per_page", String.valueOf(60)).build();
		final String result = transport.get2(uri);
		return result;
	}

	/**
	 * Paging is added only for page > 0. Callers pass (0, 0) to get the bare ".../likes" path,
	 * both for POSTing a like and as the base of an unlike path.
	 */
	private String messageLikesUrl(String nodeId, int page, int perPage) {
		StringBuilder buffer = new StringBuilder(messageUrl(nodeId));
		buffer.append("/likes");
		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		if (page > 0) {
			ub.appendQueryParameter("page", String.valueOf(page));
			ub.appendQueryParameter("per_page", String.valueOf(perPage));
		}

		String url = ub.build().toString();
		return url;
	}

	/**
	 * Blocking GET of the likers, parsed into User objects by LikeParser.
	 */
	public List<User> getLikingUsers(String nodeId, int page, int perPage)
			throws RestException {
		String content = requestSync(messageLikesUrl(nodeId, page, perPage),
				HttpMethod.GET);
		return LikeParser.parseUsers(content);
	}

	public ApiRequest getLikes(String nodeId, int page,
			int perPage, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(messageLikesUrl(nodeId, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Example: ("4", "8", 0, 0) gives "/api/messages/4/comments/8/likes" with no query.
	 */
	private String commentLikesUrl(String nodeId, String commentId, int page,
			int perPage) {
		StringBuilder buffer = new StringBuilder(messageUrl(nodeId));
		buffer.append("/comments/").append(commentId).append("/likes");
		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		if (page > 0) {
			ub.appendQueryParameter("page", String.valueOf(page));
			ub.appendQueryParameter("per_page", String.valueOf(perPage));
		}

		String url = ub.build().toString();
		return url;
	}

	public ApiRequest getCommentLikes(String nodeId, String commentId,
			int page, int perPage, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(commentLikesUrl(nodeId, commentId, page, perPage),
				HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Blocking POST; the reply is parsed by LikeParser into the new Liker.
	 */
	public Liker likeMessage(String nodeId) throws RestException {
		String result = requestSync(messageLikesUrl(nodeId, 0, 0),
				HttpMethod.POST);
		return LikeParser.parseLike(result);
	}

	public ApiRequest likeMessageAsync(String nodeId, ResultTask onSuccess,
			ResultTask onFailure) {
		return startRequest(messageLikesUrl(nodeId, 0, 0), HttpMethod.POST,
				onSuccess, onFailure);
	}

	public ApiRequest likeCommentAsync(String nodeId, String commentId,
			ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(commentLikesUrl(nodeId, commentId, 0, 0),
				HttpMethod.POST, onSuccess, onFailure);
	}

	/**
	 * Appends the like id to the bare likes path: ("4", "2") gives DELETE on
	 * "/api/messages/4/likes/2".
	 */
	public ApiRequest unlikeMessageAsync(String nodeId, String likeId,
			ResultTask onSuccess, ResultTask onFailure) {
		StringBuilder url = new StringBuilder(messageLikesUrl(nodeId, 0, 0));
		return startRequest(url.append("/").append(likeId).toString(),
				HttpMethod.DELETE, onSuccess, onFailure);
	}

	public ApiRequest unlikeCommentAsync(String nodeId, String commentId,
			String likeId, ResultTask onSuccess, ResultTask onFailure) {
		StringBuilder url = new StringBuilder(commentLikesUrl(nodeId, commentId, 0, 0));
		return startRequest(url.append("/").append(likeId).toString(),
				HttpMethod.DELETE, onSuccess, onFailure);
	}

	public ApiRequest getBadgesAsync(ResultTask onSuccess, ResultTask onFailure) {
		return startRequest("/api/badges", HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * The chosen answer travels as answer_id in the query of the POST URL; there is no request
	 * body.
	 */
	public ApiRequest respondToPollAsync(String pollId, int answerId,
			ResultTask onSuccess, ResultTask onFailure) {
		final StringBuilder buffer = new StringBuilder(pollUrl(pollId)).append("/respond");
		final Builder builder = Uri.parse(buffer.toString()).buildUpon();
		builder.appendQueryParameter("answer_id", String.valueOf(answerId));
		return startRequest(builder.build().toString(), HttpMethod.POST, onSuccess, onFailure);
	}

	/**
	 * The query string is concatenated by hand, which works because buildUri keeps everything
	 * after the host verbatim.
	 */
	public ApiRequest getConversationsAsync(int page, int perPage, ResultTask onSuccess, ResultTask onFailure) {
		final String path = "/api/conversations?" + "page=" + String.valueOf(page) + "&per_page=" + String.valueOf(perPage);
		final ApiRequest result = startRequest(path, HttpMethod.GET, onSuccess, onFailure);
		return result;
	}

	/**
	 * Synchronous GET straight through transport; the builder round trip adds nothing to the path.
	 */
	public String getConversation(String nodeId) throws RestException, IOException {
		StringBuilder buffer = new StringBuilder(conversationUrl(nodeId));
		Builder ub = buildUri(buffer.toString()).buildUpon();
		return transport.get2(ub.build());
	}

	public ApiRequest getConversationAsync(String nodeId, ResultTask onSuccess, ResultTask onFailure) {
		StringBuilder buffer = new StringBuilder(conversationUrl(nodeId));
		return startRequest(buffer.toString(), HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * Blocking POST to the conversation's acknowledge path; the reply is discarded.
	 */
	public void markConversationRead(String remarkId) throws RestException {
		StringBuilder buffer = new StringBuilder(conversationAcknowledgeUrl(remarkId));
		requestSync(buffer.toString(), HttpMethod.POST);
	}

	/**
	 * PUT on "/api/conversations/<id>/hide", sent directly on the caller's thread.
	 */
	public String hideConversation(String nodeId) throws RestException, IOException {

		StringBuilder buffer = new StringBuilder(conversationUrl(nodeId));
		buffer.append("/hide");
		return transport.put(buildUri(buffer.toString()));
	}

	/**
	 * PUTs stream[visible]=false to the stream path. No checked exceptions are declared because
	 * the transport does not declare them.
	 */
	public String hideStream(String nodeId) {
		StringBuilder buffer = new StringBuilder("/api/streams/").append(nodeId);
		Builder ub = buildUri(buffer.toString()).buildUpon();
		ub.appendQueryParameter("stream[visible]", String.valueOf(false));
		return transport.put(ub.build());
	}

	public ApiRequest addConversationMembersAsync(String nodeId,
			List<User> members, ResultTask onSuccess, ResultTask onFailure) {
		return startRequest(conversationMembersUrl(nodeId, members),
				HttpMethod.POST, onSuccess, onFailure);
	}

	/**
	 * Removes the current user through the "members/me" path with a blocking DELETE.
	 */
	public void leaveConversation(String nodeId) throws RestException, IOException {
		StringBuilder buffer = new StringBuilder(conversationUrl(nodeId));
		buffer.append("/members/me");
		requestSync(buffer.toString(), HttpMethod.DELETE);
	}

	/**
	 * The new name is URL-encoded into the query, so "Team A" is sent as "Team+A", and the PUT
	 * blocks until the reply.
	 */
	public String renameConversation(String nodeId, String name)
			throws RestException {
		StringBuilder buffer = new StringBuilder(conversationUrl(nodeId));
		buffer.append("?conversation[name]=");
		buffer.append(urlEncode(name));
		return requestSync(buffer.toString(), HttpMethod.PUT);
	}

	/**
	 * appendPath adds "activities" as a segment after the conversation id before the page
	 * parameter is added.
	 */
	public String getConversationActivities(String conversationNode, int page) throws RestException, IOException {
		final StringBuilder buffer = new StringBuilder(
				conversationUrl(conversationNode));
		final Builder ub = buildUri(buffer.toString()).buildUpon();
		ub.appendPath("activities");
		ub.appendQueryParameter("page", String.valueOf(page));
		final String result = transport.get2(ub.build());
		return result;
	}

	/**
	 * Blocking PUT that registers the device with the Android release string as os_version and one
	 * flag per push type.
	 */
	@Override
	public void registerDevice(String did, String tid, PushSettings settings)
			throws RestException {
		requestSync(clientDeviceUrl(did, tid, Build.VERSION.RELEASE, settings),
				HttpMethod.PUT);
	}

	/**
	 * Blocking DELETE on the same device URL, without the push flags.
	 */
	@Override
	public void unregisterDevice(String did, String tid) throws RestException {
		requestSync(clientDevicesUrl(did, tid, Build.VERSION.RELEASE),
				HttpMethod.DELETE);
	}

	/**
	 * Expects an absolute URI and skips buildUri; GET on the caller's thread.
	 */
	public final String fetchUri(Uri uri) {
		String result = transport.get2(uri);
		return result;
	}

	/**
	 * POSTs the given absolute URI on the caller's thread and returns the body.
	 */
	public final String fetchUriChecked(Uri uri) {
		String result = transport.post2(uri);
		return result;
	}

	private Uri buildUri(String path) {
		Uri uri = Uri.parse("");
		if (session.getCallbackUri() != null) {
			uri = Uri
					.parse("https://" + session.getCallbackUri().getHost()
							+ path);
		}
		return uri;
	}

	/**
	 * Needs a callback URI, since getHost is called on it without a null check. The path goes in
	 * through encodedPath and is not re-encoded. The key is repeated once per value, so no values
	 * gives no query at all.
	 */
	final Uri buildUriWithParams(String path, String key,
			String... values) {
		Builder ub = Uri.parse(
				"https://" + session.getCallbackUri().getHost())
				.buildUpon();
		ub.encodedPath(path);
		for (String v : values)
			ub.appendQueryParameter(key, v);
		return ub.build();
	}

	/**
	 * The request is created with its callbacks first and only then put into pendingRequests.
	 * Adding it before the thread starts matters because the worker removes itself in a finally
	 * block; adding after start could let a fast request finish first and leave a stale entry.
	 */
	protected ApiRequest startRequest(String path, HttpMethod method,
			ResultTask onSuccess, ResultTask onFailure) {
		final ApiRequest result = createRequest(method, onSuccess, onFailure);
		// The request is added to pendingRequests before its thread is started.
		pendingRequests.add(result);
		result.start(buildUri(path));
		return result;
	}

	/**
	 * Blocks the calling thread for the whole round trip while the worker thread does the network
	 * call. Two separate tasks are used so that an error can be read from the failure task alone.
	 */
	public String requestSync(String path, HttpMethod method)
			throws RestException {
		String result = EMPTY;
		final CountDownLatch lock = new CountDownLatch(1);
		ResultTask onSuccess = new ResultTask() {
			@Override
			public void run() {
				lock.countDown();
			}
		};
		ResultTask onFailure = new ResultTask() {
			@Override
			public void run() {
				lock.countDown();
			}
		};
		ApiRequest request = startRequest(path, method, onSuccess, onFailure);
		try {
			lock.await();
			// Only the failure task receives setError, so a non-null error means the worker took a
			// failure path; it is rethrown on the calling thread instead of a result being
			// returned.
			if (onFailure.getError() != null)
				throw onFailure.getError();
			result = request.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the request that every async and sync call runs. The worker thread stores the body in
	 * result. Five known failure types go to onFailure and make execute return the empty string.
	 * An IOException is wrapped in a BadServerResponseException that names the URL. Any other
	 * exception is passed to onFailure wrapped the same way, then rethrown on the worker thread.
	 */
	final ApiRequest createRequest(final HttpMethod method,
			final ResultTask onSuccess, final ResultTask onFailure) {
		return new ApiRequest() {
			@Override
			protected String execute(Uri url) {

				try {
					// result is assigned only if the transport returns; on any throw it keeps its
					// previous value, which is what setError receives.
					result = transport.requestWithRefresh(url, method);
				} catch (Exception e) {
					// the transport throws these without declaring them
					if (e instanceof IOException) {
						if (onFailure != null) {
							onFailure.setError(
									result,
									new BadServerResponseException(
											"While attempting " + url.toString(), (IOException) e));
						}
						return EMPTY;
					}
					if (e instanceof UserNotLoggedInException) {
						if (onFailure != null) {
							onFailure.setError(result, (UserNotLoggedInException) e);
						}
						return EMPTY;
					}
					if (e instanceof BadServerResponseException) {
						if (onFailure != null) {
							onFailure.setError(result, (BadServerResponseException) e);
						}
						return EMPTY;
					}
					if (e instanceof PasswordExpiredException) {
						if (onFailure != null) {
							onFailure.setError(result, (PasswordExpiredException) e);
						}
						return EMPTY;
					}
					if (e instanceof TermsUpdatedException) {
						if (onFailure != null) {
							onFailure.setError(result, (TermsUpdatedException) e);
						}
						return EMPTY;
					}
					if (onFailure != null) {
						onFailure.setError(
								result,
								new BadServerResponseException(
										"While attempting " + url.toString(), new IOException(e)));
					}
					// The catch parameter is effectively final, so Java's precise rethrow lets it
					// escape even though execute declares nothing, because the transport call
					// declares no checked exceptions. The failure task has already been given a
					// wrapped error at this point.
					throw e;
				} finally {
					// Runs on every exit, including the early returns and the rethrow, so a
					// finished request always leaves pendingRequests before callbacks run.
					pendingRequests.remove(this);
				}

				// Cancellation is only checked after the network call returns. The request itself
				// is never aborted; a cancelled reply goes to onFailure instead of onSuccess, so a
				// caller waiting in requestSync is released.
				if (cancelled) {
					// A cancelled request reports UserNotLoggedInException, so by error type a
					// caller cannot tell cancelAll or signOut apart from a lost login.
					if (onFailure != null) {
						onFailure.setError(result, new UserNotLoggedInException());
					}
					return EMPTY;
				}

				// Runs on the worker thread, not the caller's, so any UI work inside the callback
				// must be posted back by the caller.
				if (onSuccess != null) {
					onSuccess.setResult(result);
					onSuccess.run();
				}

				return result;
			}
		};
	}

	/**
	 * Needs a non-null callback URI. Parts are separated by a bare carriage return, and when a
	 * login exists the saved token Bundle is printed in full.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		String newLine = "\r";
		result.append("Ixlerio API for JAVA v")
				.append(RestClient.getAppVersion())
				.append(" (c)2014 Example Corp.").append(newLine);
		result.append("Community:")
				.append(session.getCallbackUri().toString());
		boolean auth = !session.isLoginRequired();
		result.append(" authenticated:").append(auth);
		if (auth) {
			result.append(" tokens:").append(session.saveState().toString());
		}
		result.append(newLine).append(super.toString());
		return result.toString();
	}

	/**
	 * Each Uri attachment is uploaded first with its own request and its id appended, then the
	 * file attachments are registered. Everything, body included, goes as query parameters of one
	 * POST to the assembled "/api/messages" URI.
	 */
	public String createMessage(final Context context, String id, String body,
			List<Uri> attachments, List<FileAttachment> fileNodes)
			throws JSONException, RestException, IOException {
		String result = EMPTY;
		Uri uri = Uri.parse("/api/messages");

		Builder ub = uri.buildUpon();
		appendMessageFields(id, body, ub);

		if (attachments != null) {
			Iterator<Uri> uriItr = attachments.iterator();
			while (uriItr.hasNext()) {
				appendUriAttachment(context, ub, uriItr.next());
			}
		}
		if (fileNodes != null) {
			appendAttachments(fileNodes, ub, AttachmentTarget.MESSAGE);
		}

		result = transport.post2(buildUri(ub.build().toString()));
		return result;
	}

	/**
	 * Blocking DELETE on "/api/messages/<id>"; a reported failure is rethrown by requestSync.
	 */
	public String deleteChatMessage(String id) throws RestException {
		String result = requestSync(MESSAGES_URL + id, HttpMethod.DELETE);
		return result;
	}

	/**
	 * SneakyThrows lets the JSONException from parsing escape undeclared. A null node or a source
	 * other than the two handled here leaves response null, and nothing is added to the builder.
	 */
	@SneakyThrows
	private void appendAttachment(Builder ub, FileAttachment node,
			AttachmentTarget target) {
		String response = null;
		if (node != null) {
			if (FileAttachment.FileSource.AIRWATCH.equals(node.getSource())) {
				response = fetchAirWatchAttachment(node);
			} else if (FileAttachment.FileSource.ONEDRIVE.equals(node.getSource())) {
				response = fetchOneDriveAttachment(node);
			}
		}
		if (response != null) {
			JSONObject jsonObject = new JSONObject(response);
			String id = jsonObject.optJSONObject("attachment").optString(
					"id");
			// The target decides the key prefix of the repeated attachment-id parameter: remark
			// for conversations, message for messages and comment for comments.
			switch (target) {
			case CONVERSATION:
				ub.appendQueryParameter("remark[attachment_ids][]", id);
				break;
			case MESSAGE:
				ub.appendQueryParameter("message[attachment_ids][]", id);
				break;
			case COMMENT:
				ub.appendQueryParameter("comment[attachment_ids][]", id);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Built by string concatenation: both the link and the file name go through Uri.encode.
	 */
	private String fetchAirWatchAttachment(FileAttachment node) {
		// buildUri returns a URI without a query here, so the hand-added "?" starts the query.
		// Uri.parse keeps the already percent-encoded text as it is.
		final StringBuilder buffer = new StringBuilder(buildUri("/api/attachments").toString());
		buffer.append("?").append("attachment[external_url]")
				.append("=").append(Uri.encode(node.getLink()))
				.append("&").append("attachment[external_filename]")
				.append("=").append(Uri.encode(node.getFileName()))
				.append("&")
				.append("attachment[external_host_type]")
				.append("=")
				.append("air_watch");
		return transport.post2(Uri.parse(buffer.toString()));
	}

	/**
	 * The same registration as fetchAirWatchAttachment, but Uri.Builder encodes the link and file
	 * name and the host type is one_drive_business.
	 */
	private String fetchOneDriveAttachment(FileAttachment node) {
		final Builder ub = buildUri("/api/attachments").buildUpon();
		ub.appendQueryParameter("attachment[external_url]",
				node.getLink());
		ub.appendQueryParameter("attachment[external_filename]",
				node.getFileName());
		ub.appendQueryParameter("attachment[external_host_type]",
				"one_drive_business");
		return transport.post2(Uri.parse(ub.toString()));
	}

	/**
	 * Sends the whole message as form fields through transport.upload with no file. Ids of
	 * attachments already on the message are re-sent first, so they are kept, followed by newly
	 * uploaded Uri attachments and then registered file attachments. The message id comes from
	 * getTitle and appears both in the path and as message_id.
	 */
	@SneakyThrows
	public String updateMessage(Context context, Stream message,
			String groupId, String body, List<Uri> uriNodes,
			List<FileAttachment> fileNodes) throws RestException, JSONException, IOException {
		String result;
		String url = "/api/messages/" + message.getTitle();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("message_id", message.getTitle()));
		params.add(new BasicNameValuePair("message[body]", body));
		if (groupId != null) {
			params.add(new BasicNameValuePair("message[group_id]", groupId));
		}
		params.add(new BasicNameValuePair("message[from]", "android"));
		params.add(new BasicNameValuePair("html_styling", "inline"));
		Iterator<Attachment> nodeItr = message.getSources().iterator();
		while (nodeItr.hasNext()) {
			params.add(new BasicNameValuePair(
					"message[attachment_ids][]", nodeItr.next().getId()));
		}
		// Add attachments
		if (uriNodes != null) {
			Iterator<Uri> uriItr = uriNodes.iterator();
			while (uriItr.hasNext()) {
				Uri uri = uriItr.next();
				String attachment = null;
				// Only non-https URIs are uploaded; an https URI adds no attachment id at all.
				if (!"https".equals(uri.getScheme())) {
					String _json = uploadAttachmentUri(context, uri);
					JSONObject jsonObject = new JSONObject(_json);
					attachment = jsonObject
							.optJSONObject("attachment").optString("id");
					params.add(new BasicNameValuePair(
							"message[attachment_ids][]", attachment));
				}
			}
		}
		if (fileNodes != null) {
			Iterator<FileAttachment> itr = fileNodes.iterator();
			while (itr.hasNext()) {
				FileAttachment _node = itr.next();
				String json = null;
				if (_node != null) {
					if (FileAttachment.FileSource.AIRWATCH.equals(_node.getSource())) {
						json = fetchAirWatchAttachment(_node);
					} else if (FileAttachment.FileSource.ONEDRIVE.equals(_node.getSource())) {
						json = fetchOneDriveAttachment(_node);
					}

				}
				if (json != null) {
					JSONObject jsonObject = new JSONObject(json);
					String id = jsonObject.optJSONObject("attachment")
							.optString("id");
					params.add(new BasicNameValuePair(
							"message[attachment_ids][]", id));
				}
			}
		}
		result = transport.upload(context, buildUri(url), params, null, null, false);
		return result;
	}

	/**
	 * The group id is sent only when non-null; from=android and inline styling are always added.
	 */
	private void appendMessageFields(String id, String body, Builder ub) {
		ub.appendQueryParameter("message[body]", body);
		if (id != null) {
			ub.appendQueryParameter("message[group_id]", id);
		}
		ub.appendQueryParameter("message[from]", "android");
		ub.appendQueryParameter("html_styling", "inline");
	}

	private void appendAttachments(List<FileAttachment> fileNodes, Builder ub,
			AttachmentTarget target) {
		Iterator<FileAttachment> itr = fileNodes.iterator();
		while (itr.hasNext()) {
			appendAttachment(ub, itr.next(), target);
		}
	}

	/**
	 * Unlike appendUriAttachmentToBuilder, a failed upload or a parse error propagates and aborts
	 * the message.
	 */
	private void appendUriAttachment(Context context, Builder ub, Uri uri)
			throws JSONException {
		String json = uploadAttachmentUri(context, uri);
		JSONObject jsonObject = new JSONObject(json);
		String id = jsonObject.optJSONObject("attachment").optString(
				"id");
		ub.appendQueryParameter("message[attachment_ids][]", id);
	}

	/**
	 * Uploads the content behind the Uri and returns just attachment.id from the reply.
	 * SneakyThrows lets a JSONException escape undeclared.
	 */
	@SneakyThrows
	public String uploadAttachment(Context context, Uri uri) {
		String json = uploadAttachmentUri(context, uri);
		JSONObject jsonObject = new JSONObject(json);
		String id = jsonObject.optJSONObject("attachment").optString("id");
		return id;
	}

	/**
	 * Registers the linked file and returns the new attachment id from the reply.
	 */
	public String uploadAirwatchAttachment(FileAttachment node) throws JSONException, BadServerResponseException, PasswordExpiredException, TermsUpdatedException, UserNotLoggedInException, IOException {
		String json = fetchAirWatchAttachment(node);
		JSONObject response = new JSONObject(json);
		String id = response.optJSONObject("attachment").optString("id");
		return id;
	}

	public String uploadOneDriveAttachment(FileAttachment node) throws JSONException, BadServerResponseException, PasswordExpiredException, TermsUpdatedException, UserNotLoggedInException, IOException {
		String json = fetchOneDriveAttachment(node);
		JSONObject response = new JSONObject(json);
		String id = response.optJSONObject("attachment").optString("id");
		return id;
	}

	/**
	 * The message id is sent both as the last path segment and as message_id in the query of a
	 * direct DELETE.
	 */
	public String deleteMessage(final Context context, String msgId) throws RestException, IOException {
		String result;
		StringBuilder buffer = new StringBuilder(MESSAGES_URL).append(msgId);
		Builder ub = Uri.parse(buffer.toString()).buildUpon();
		ub.appendQueryParameter("message_id", msgId);
		String path = ub.build().toString();
		final Uri uri = buildUri(path);
		result = transport.delete(uri);
		return result;
	}

	/**
	 * Builds the comment the same way createMessage builds a message, but with comment keys. A Uri
	 * attachment that fails to upload is only logged, so the comment is still posted without it.
	 */
	public String createComment(final Context context, String msgId,
			String body, List<Uri> attachments, List<FileAttachment> fileNodes) throws RestException, JSONException, IOException {
		String result;
		String url = "/api/messages/MESSAGE_ID/comments".replace("MESSAGE_ID",
				msgId);
		Uri uri = Uri.parse(url);
		Builder ub = commentBuilder(body, uri);

		if (attachments != null) {
			Iterator<Uri> uriItr = attachments.iterator();
			while (uriItr.hasNext()) {
				appendUriAttachmentToBuilder(context, ub, uriItr.next());
			}
		}
		if (fileNodes != null) {
			appendAttachments(fileNodes, ub, AttachmentTarget.COMMENT);
		}
		result = transport.post2(buildUri(ub.build().toString()));
		return result;
	}

	private Builder commentBuilder(String body, Uri uri) {
		Builder ub = uri.buildUpon();
		ub.appendQueryParameter("comment[text]", body);
		ub.appendQueryParameter("comment[from]", "android");
		ub.appendQueryParameter("html_styling", "inline");
		return ub;
	}

	/**
	 * Targets "/api/messages/<msgId>/comments/<fromNode title>" and sends form fields through
	 * transport.upload. Existing attachment ids come first, then registered file nodes, then fresh
	 * uploads. Failed uploads are logged and skipped, while file-node errors escape through
	 * SneakyThrows.
	 */
	@SneakyThrows
	public String createComment(Context context, String msgId,
			DetailedFeedItem fromNode, String body, List<Uri> attachments,
			List<FileAttachment> fileNodes) throws RestException, JSONException, IOException {
		String result;
		String url = "/api/messages/MESSAGE_ID/comments".replace(
				"MESSAGE_ID", msgId);
		url = url + "/" + fromNode.getTitle();
		Uri uri = Uri.parse(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("comment[text]", body));
		params.add(new BasicNameValuePair("comment[from]", "android"));
		params.add(new BasicNameValuePair("html_styling", "inline"));
		Iterator<Attachment> nodeItr = fromNode.getSources().iterator();
		while (nodeItr.hasNext()) {
			Attachment fGiven = nodeItr.next();
			params.add(new BasicNameValuePair(
					"comment[attachment_ids][]", fGiven.getId()));
		}
		if (fileNodes != null) {
			Iterator<FileAttachment> itr = fileNodes.iterator();
			while (itr.hasNext()) {
				FileAttachment fileNode = itr.next();
				String json = null;
				if (fileNode != null) {
					if (FileAttachment.FileSource.AIRWATCH.equals(fileNode.getSource())) {
						json = fetchAirWatchAttachment(fileNode);
					} else if  (FileAttachment.FileSource.ONEDRIVE.equals(fileNode.getSource())) {
						json = fetchOneDriveAttachment(fileNode);
					}
				}
				if (json != null) {
					JSONObject jsonObject = new JSONObject(json);
					String id = jsonObject.optJSONObject("attachment")
							.optString("id");
					params.add(new BasicNameValuePair(
							"comment[attachment_ids][]", id));
				}
			}
		}
		if (attachments != null) {
			Iterator<Uri> uriItr = attachments.iterator();
			while (uriItr.hasNext()) {
				Uri _uri = uriItr.next();
				String attachment = null;
				// URIs with the https scheme are skipped, so only local content is uploaded.
				if (!"https".equals(_uri.getScheme())) {
					try {
						String json = uploadAttachmentUri(context, _uri);
						JSONObject jsonObject = new JSONObject(json);
						attachment = jsonObject.optJSONObject("attachment")
								.optString("id");
						params.add(new BasicNameValuePair(
								"comment[attachment_ids][]", attachment));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		result = transport.upload(context, buildUri(uri.toString()), params, null, null, false);
		return result;
	}

	/**
	 * Catches every exception, so a failed upload only prints a stack trace and adds no id.
	 */
	private void appendUriAttachmentToBuilder(Context context, Builder ub,
			Uri uri) {
		try {
			String json = uploadAttachmentUri(context, uri);
			JSONObject jsonObject = new JSONObject(json);
			String id = jsonObject.optJSONObject("attachment").optString("id");
			ub.appendQueryParameter("comment[attachment_ids][]", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both ids appear twice, once in the path and once as query parameters message_id and id, on a
	 * direct DELETE.
	 */
	public String deleteComment(final Context context, String msgId,
			String commentId) throws RestException, IOException {
		String result;
		String url = "/api/messages/MESSAGE_ID/comments".replace("MESSAGE_ID",
				msgId);
		url = url + "/" + commentId;
		Uri uri = Uri.parse(url);

		Builder ub = uri.buildUpon();
		ub.appendQueryParameter("message_id", msgId);
		ub.appendQueryParameter("id", commentId);

		String path = ub.build().toString();
		Uri mUri = buildUri(path);
		result = transport.delete(mUri);
		return result;
	}

	/**
	 * With a file node, the registered attachment id plus the text and from fields go as query
	 * parameters of a POST, and the Uri attachment is not sent in that case. Otherwise a multipart
	 * upload carries the text and the optional Uri content under remark[attachments][].
	 */
	public String postMessage(final Context context, String conversationId,
			String body, Uri attachment, FileAttachment fileNode) throws RestException, IOException, JSONException {
		String result;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("remark[text]", body));
		params.add(new BasicNameValuePair("remark[from]", "android"));
		Uri transportUri = buildUri(new StringBuilder(
				conversationUrl(conversationId)).append("/remarks").toString());

		if (fileNode != null) {
			Builder ub = transportUri.buildUpon();
			appendRemark(body, fileNode, ub);
			result = fetchUriChecked(ub.build());
		} else {
			result = transport.upload(context, transportUri, params, attachment, "remark[attachments][]", true);
		}
		return result;
	}

	/**
	 * memberEmails is sent as one string value, whichever path is taken.
	 */
	public String createConversation(final Context context,
			String memberEmails, String body, Uri attachment,
			FileAttachment fileNode) throws RestException, IOException, JSONException {
		String result;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("remark[text]", body));
		params.add(new BasicNameValuePair("conversation[members_emails]",
				memberEmails));

		Uri sUri = buildUri("/api/conversations");

		// Same split as postMessage. In the file-node path the member emails go into the query as
		// well.
		if (fileNode != null) {
			Builder ub = sUri.buildUpon();
			appendRemark(body, fileNode, ub);
			ub.appendQueryParameter("conversation[members_emails]",
					memberEmails);
			result = fetchUriChecked(ub.build());
		} else {
			result = transport.upload(context, sUri, params, attachment,
					"remark[attachments][]", true);
		}
		return result;
	}

	/**
	 * POSTs a single member email as a one-element array parameter to the conversations
	 * collection.
	 */
	public String resolveConversation(final String email) throws RestException, IOException {
		String path = "/api/conversations";
		Uri.Builder builder = Uri.parse(path).buildUpon();
		builder.appendQueryParameter("conversation[members_emails][]", email);
		final Uri uri = buildUri(builder.build().toString());
		return transport.post2(uri);
	}

	/**
	 * POST on ".../pin"; unfavoriteChat sends DELETE to the same path.
	 */
	public String favoriteChat(final String conversationId) throws RestException, IOException {
		final String path = "/api/conversations/" + conversationId + "/pin";
		final Uri uri = buildUri(path);
		return transport.post2(uri);
	}

	public String unfavoriteChat(final String conversationId) throws RestException, IOException {
		final String path = "/api/conversations/" + conversationId + "/pin";
		final Uri uri = buildUri(path);
		return transport.delete(uri);
	}

	/**
	 * Same pin and unpin pair as the chat methods, on the group path.
	 */
	public String favoriteGroup(final String groupId) throws RestException, IOException {
		final String path = "/api/groups/" + groupId + "/pin";
		final Uri uri = buildUri(path);
		return transport.post2(uri);
	}

	public String unfavoriteGroup(final String groupId) throws RestException, IOException {
		final String path = "/api/groups/" + groupId + "/pin";
		final Uri uri = buildUri(path);
		return transport.delete(uri);
	}

	/**
	 * The attachment id is appended before the text and from fields, and it is only present when
	 * the file node's source is one of the two handled in appendAttachment.
	 */
	private void appendRemark(String body, FileAttachment fileNode,
			Builder ub) {
		appendAttachment(ub, fileNode, AttachmentTarget.CONVERSATION);
		ub.appendQueryParameter("remark[text]", body);
		ub.appendQueryParameter("remark[from]", "android");
	}

	/**
	 * Form fields for a thanks post. Every recipient becomes one repeated thanks[recipient_ids][]
	 * pair, and the group id is sent under message[group_id] only when file is non-null. Uri
	 * attachments are uploaded first and file nodes registered, and each id goes out as
	 * attachment_id[]. A file node with an unhandled source gives a pair whose value is null.
	 */
	public String createThanks(Context context,
			ArrayList<String> recipientIds, String badgeId, String file,
			String body, List<Uri> attachments, List<FileAttachment> fileNodes) throws BadServerResponseException, PasswordExpiredException, TermsUpdatedException, UserNotLoggedInException, IOException, JSONException {

		String result;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("thanks[body]", body));

		if (recipientIds != null) {
			Iterator<String> itr = recipientIds.iterator();
			while (itr.hasNext()) {
				params.add(new BasicNameValuePair("thanks[recipient_ids][]",
						itr.next()));
			}
		}

		final String key_BadgeId = "thanks[badge_id]";
		params.add(new BasicNameValuePair(key_BadgeId, badgeId));
		params.add(new BasicNameValuePair("thanks[from]", "android"));

		if (file != null) {
			params.add(new BasicNameValuePair("message[group_id]", file));
		}

		if (attachments != null) {
			Iterator<Uri> uriItr = attachments.iterator();
			while (uriItr.hasNext()) {
				params.add(new BasicNameValuePair("attachment_id[]",
						uploadAttachment(context, uriItr.next())));
			}
		}

		if (fileNodes != null) {
			Iterator<FileAttachment> itr = fileNodes.iterator();
			while (itr.hasNext()) {
				params.add(new BasicNameValuePair("attachment_id[]",
						attachmentId(itr.next())));
			}
		}

		Uri uri = buildUri("/api/thanks");
		result = transport.upload(context, uri, params, null, "thanks[attachment]", true);
		return result;
	}

	/**
	 * Returns null for a null node or a source other than the two handled; otherwise registers the
	 * file and returns attachment.id. SneakyThrows lets JSON errors escape.
	 */
	@SneakyThrows
	private String attachmentId(FileAttachment fileNode) {
		String result;
		String json = null;
		if (fileNode != null) {
			if (FileAttachment.FileSource.AIRWATCH.equals(fileNode.getSource())) {
				json = fetchAirWatchAttachment(fileNode);
			} else if (FileAttachment.FileSource.ONEDRIVE.equals(fileNode.getSource())) {
				json = fetchOneDriveAttachment(fileNode);
			}
		}
		if (json != null) {
			JSONObject jsonObject = new JSONObject(json);
			String id = jsonObject.optJSONObject("attachment").optString(
					"id");
			result = id;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Multipart POST of the content behind the Uri under the field name "attachment", with no
	 * other fields. Callers read attachment.id from the returned JSON.
	 */
	public String uploadAttachmentUri(Context context, Uri attachment) {
		String result;
		String path = "/api/attachments";
		Uri uri = buildUri(path);
		result = transport.upload(context, uri, null, attachment, "attachment", true);
		return result;
	}

	/**
	 * Event tracking is best effort: the five transport failure types are only logged, and any
	 * other exception is rethrown. The MIME type is whatever the intent carries.
	 */
	public void trackShareIntent(Context context, Intent intent) {
		Builder ub = Uri.parse("/api/events").buildUpon();
		ub.appendQueryParameter("type", "android_share_intent");
		ub.appendQueryParameter("data[device_fingerprint]",
				AttachmentValidator.getDeviceFingerprint(context));
		ub.appendQueryParameter("data[mime_type]", intent.getType());

		try {
			transport.post2(buildUri(ub.build().toString()));
		} catch (Exception e) {
			// the transport throws these without declaring them
			if (e instanceof IOException
					|| e instanceof UserNotLoggedInException
					|| e instanceof BadServerResponseException
					|| e instanceof PasswordExpiredException
					|| e instanceof TermsUpdatedException) {
				e.printStackTrace();
			} else {
				throw e;
			}
		}
	}

	/**
	 * The deep link is recorded as scheme plus scheme-specific part, which keeps authority, path
	 * and query and drops any fragment. Each eid value becomes a data[email_uuid] and each ref a
	 * data[medium]. getQueryParameters needs a hierarchical URI.
	 */
	public void trackDeepLink(Context context, Uri url) {
		Builder ub = Uri.parse("/api/events").buildUpon();
		ub.appendQueryParameter("type", "android_deep_link_intent");
		ub.appendQueryParameter("data[device_fingerprint]",
				AttachmentValidator.getDeviceFingerprint(context));
		ub.appendQueryParameter("data[deep_link_url]",
				url.getScheme() + ":" + url.getSchemeSpecificPart());

		List<String> uuids = url.getQueryParameters("eid");
		if (uuids != null && uuids.size() > 0) {
			Iterator<String> itr = uuids.iterator();
			while (itr.hasNext()) {
				ub.appendQueryParameter("data[email_uuid]", itr.next());
			}
		}

		List<String> refs = url.getQueryParameters("ref");
		if (refs != null && refs.size() > 0) {
			Iterator<String> itr = refs.iterator();
			while (itr.hasNext()) {
				ub.appendQueryParameter("data[medium]", itr.next());
			}
		}

		try {
			transport.post2(buildUri(ub.build().toString()));
		} catch (Exception e) {
			// the transport throws these without declaring them
			if (e instanceof IOException
					|| e instanceof UserNotLoggedInException
					|| e instanceof BadServerResponseException
					|| e instanceof PasswordExpiredException
					|| e instanceof TermsUpdatedException) {
				e.printStackTrace();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Blocking GET of the message with inline HTML styling.
	 */
	public String getMessageContent(String node) throws RestException {
		return requestSync(messageUrl(node) + "?html_styling=inline",
				HttpMethod.GET);
	}

	/**
	 * Sends each type as a repeated types[] parameter. IOException and RestException are only
	 * logged, and then the method returns null.
	 */
	public String getSections(String... types) {
		String result = null;
		Uri uri = buildUriWithParams(
				"/api/memberships/sections.json", "types[]",
				types);
		try {
			result = fetchUri(uri);
		} catch (Exception e) {
			// the transport throws these without declaring them
			if (e instanceof IOException || e instanceof RestException) {
				e.printStackTrace();
			} else {
				throw e;
			}
		}		
		return result;
	}

	/**
	 * Fetches 20 chat messages per page with user presence. Transport failures are logged and turn
	 * into a null result.
	 */
	public String getChatMessages(String groupId, int page) {
		String result = null;
		Uri uri = buildGroupChatUri(groupId, page, 20);
		try {
			result = fetchUri(uri);
		} catch (Exception e) {
			// the transport throws these without declaring them
			if (e instanceof IOException || e instanceof RestException) {
				e.printStackTrace();
			} else {
				throw e;
			}
		}
		
		return result;
	}

    /**
     * encodedPath takes the group id unencoded, and the page is sent as given.
     */
    private Uri buildGroupChatUri(String nodeId, int page, int perPage) {
        final Uri.Builder ub = Uri.parse("https://" + session.getCallbackUri().getHost()).buildUpon();
        ub.encodedPath(groupChatMessagesUrl(nodeId));
        ub.appendQueryParameter("page", String.valueOf(page));
        ub.appendQueryParameter("per_page", String.valueOf(perPage));
        ub.appendQueryParameter("send_user_presence", String.valueOf(true));
        return ub.build();
    }

    /**
     * The message text, taken from getSubtitle, goes as a query parameter, and each extra is
     * treated as an attachment id. postJson is given no JSON body.
     */
    public String sendChatMessage(ChatMessage chat) throws
		BadServerResponseException,
		PasswordExpiredException,
		TermsUpdatedException,
		UserNotLoggedInException,
		IOException {
		String result;
		Uri.Builder ub = Uri.parse("https://" + session.getCallbackUri().getHost()).buildUpon();
        ub.encodedPath(groupUrl(chat.getGroup().getId()) + "/chat_messages");
        ub.appendQueryParameter("chat_message[body]", chat.getSubtitle());
        if (chat.getExtras() != null && chat.getExtras().size() > 0) {
        	Iterator<String> itr = chat.getExtras().iterator();
        	while (itr.hasNext()) {
        		ub.appendQueryParameter("chat_message[attachment_ids][]", itr.next());
        	}
        }
        result = transport.postJson(ub.build(), null);
        return result;
	}

	/**
	 * Sends the body and attachment ids as form fields through transport.upload to
	 * "/api/messages/<title>". appendPath encodes the title as a single segment.
	 */
	public String fetchMessage(Context context, ChatMessage chat) throws RestException, IOException {
		String result;
		Uri.Builder ub = buildUri("/api/messages").buildUpon();
        ub.appendPath(chat.getTitle());
        final List<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>();
        nvPairs.add(new BasicNameValuePair("message[body]", chat.getSubtitle()));
        if (chat.getExtras() != null && chat.getExtras().size() > 0) {
        	Iterator<String> itr = chat.getExtras().iterator();
        	while (itr.hasNext()) {
        		nvPairs.add(new BasicNameValuePair("message[attachment_ids][]", itr.next()));
        	}
        }
        result = transport.upload(context, ub.build(), nvPairs, null, null, false);
        return result;
	}

	/**
	 * last_viewed_at is the current time in whole seconds: 12345678 ms becomes 12345. Sent as a
	 * PUT through transport.request on the caller's thread.
	 */
	public String markRead(String forId) throws SecurityException {
		Uri.Builder ub = Uri.parse("https://" + session.getCallbackUri().getHost()).buildUpon();
        ub.encodedPath(groupChatMessagesUrl(forId));
        ub.appendQueryParameter("last_viewed_at", String.valueOf(System.currentTimeMillis() / 1000));
        return transport.request(ub.build(), HttpMethod.PUT);
	}    

	/**
	 * Synchronous; the reply is discarded, and errors from the transport reach the caller
	 * undeclared.
	 */
	public void unlikeMessage(String node, String likeId) {
		final StringBuilder buffer = new StringBuilder(messageLikesUrl(node, 0, 0));
		requestRaw(buffer.append("/").append(likeId).toString(), HttpMethod.DELETE);
	}

	/**
	 * Calls the transport with refresh directly on the caller's thread, with no worker thread, no
	 * entry in pendingRequests and no callbacks.
	 */
	private String requestRaw(String path, HttpMethod method) {
		final Uri _uri = buildUri(path);
		String result = null;
		result = transport.requestWithRefresh(_uri, method);
		return result;
	}

	public String getGroupJson(String nodeId) {
		String result = null;
		result = requestRaw(groupUrl(nodeId), HttpMethod.GET);
		return result;
	}

	/**
	 * stream_id is sent only when non-null; group_chat_id is always sent, even when null.
	 */
	public String subscribeToGroup(String gid, String _id) throws RestException, IOException {
		String result;
		Builder ub = buildUri("/api/streams/subscribe").buildUpon();
		if (_id != null) {
			ub.appendQueryParameter("stream_id", _id);
		}
		ub.appendQueryParameter("group_chat_id", gid);
		result = transport.post2(ub.build());
		return result;
	}

	/**
	 * Either parameter may be left out. This uses group_id where subscribeToGroup uses
	 * group_chat_id.
	 */
	public String createSubscription(String gid, String stream) {
		String result;
		Builder ub = buildUri("/api/streams/subscribe").buildUpon();
		if (stream != null) {
			ub.appendQueryParameter("stream_id", stream);
		}
		if (gid != null) {
			ub.appendQueryParameter("group_id", gid);
		}
		result = transport.post2(ub.build());
		return result;
	}

	/**
	 * Despite the name, this POSTs to the subscribe endpoint, sending user_id only when id is
	 * non-null.
	 */
	public String getSubscription(String id) {
		String result;
		Builder ub = buildUri("/api/streams/subscribe").buildUpon();
		if (id != null) {
			ub.appendQueryParameter("user_id", id);
		}
		result = transport.post2(ub.build());
		return result;
	}

	/**
	 * GETs the long-poll endpoint for the given subscription id through transport.request.
	 */
	public String getStreamUpdates(String subscription) throws SecurityException, IOException {
        String result = null;
        Builder ub = buildUri("/api/streams/longpoll.json").buildUpon();
        ub.appendQueryParameter("subscription_id", subscription);
        result = transport.request(ub.build(), HttpMethod.GET);
        return result;
	}

	public String getPrimaryStream() {
		final Uri uri = buildUri("/api/streams/primary");
		String result = transport.get2(uri);
		return result;
	}

    /**
     * PUTs the JSON body to the group path through requestWithRetry; the group id is inserted
     * unencoded through encodedPath.
     */
    public String updateGroup(String gid, JSONObject json) throws BadServerResponseException, PasswordExpiredException, SecurityException, TermsUpdatedException, IOException {
        String result;
        final Builder ub = Uri.parse("https://" + session.getCallbackUri().getHost()).buildUpon();
        ub.encodedPath(groupUrl(gid));
        result = transport.requestWithRetry(ub.build(), HttpMethod.PUT, json);
        return result;
    }

	/**
	 * Maps Message getters onto group fields: getTimestampText is the name, getAuthorName the
	 * permission mode, and the boolean getters fill the flags in the order shown. All go as query
	 * parameters of a postJson without a body.
	 */
	public String createGroup(Message message) throws BadServerResponseException,
	PasswordExpiredException,
	TermsUpdatedException,
	UserNotLoggedInException,
	IOException, JSONException {
		String result;
        Uri.Builder ub = buildUri("/api/groups").buildUpon();
        ub.appendQueryParameter("group[name]", message.getTimestampText());
        ub.appendQueryParameter("group[permission_mode]", message.getAuthorName());
        ub.appendQueryParameter("group[allow_access_request]", String.valueOf(message.isPublished()));
        ub.appendQueryParameter("group[email_on_post_default]", String.valueOf(message.isEditable()));
        ub.appendQueryParameter("group[email_on_chat_default]", String.valueOf(message.isReply()));
        ub.appendQueryParameter("group[not_in_company_stream]", String.valueOf(message.isDraft()));  
        ub.appendQueryParameter("group[chat]", String.valueOf(message.isMuted())); 
        ub.appendQueryParameter("group[post]", String.valueOf(message.isSticky()));
        ub.appendQueryParameter("group[external_contributor_group]", String.valueOf(message.isDeleted()));
        result = transport.postJson(ub.build(), null);
        return result;
	}

	/**
	 * POSTs a private one-to-one chat group that allows chat but not posts, with the given user as
	 * its only listed member.
	 */
	public String getUserGroup(User user) throws BadServerResponseException, PasswordExpiredException, TermsUpdatedException, UserNotLoggedInException, IOException {
		String result;
        Uri.Builder ub = buildUri("/api/groups").buildUpon();
        ub.appendQueryParameter("group[one_to_one_chat_group]", String.valueOf(true));
        ub.appendQueryParameter("group[private]", String.valueOf(true));
        ub.appendQueryParameter("group[chat]", String.valueOf(true));
        ub.appendQueryParameter("group[post]", String.valueOf(false));
        ub.appendQueryParameter("group[member_ids][]", user.getId());
        result = transport.post2(ub.build());
        return result;
	}

	/**
	 * Starts an async fetch of the group's admins, up to 500 on page 1; the request handle is not
	 * returned.
	 */
	public void getPendingRequests(String forId, ResultTask onSuccess, ResultTask onFailure) {
		startRequest(groupAdminsUrl(forId), HttpMethod.GET, onSuccess, onFailure);
	}

	/**
	 * A null list returns EMPTY without any request. Each id goes through Integer.valueOf, so a
	 * non-numeric id throws NumberFormatException before anything is sent. ["12","13"] gives
	 * {"group_memberships":[{"user_id":12,"role":"Member"},{"user_id":13,"role":"Member"}]}, and
	 * an empty list posts an empty array.
	 */
	public String addGroupMembers(String id, ArrayList<String> members)
			throws BadServerResponseException, PasswordExpiredException,
			TermsUpdatedException, UserNotLoggedInException, IOException,
			JSONException {
		String result;
		Builder ub = buildUri(groupAddMembersUrl(id)).buildUpon();
		if (members == null) {
			result = EMPTY;
		} else {
			JSONArray arr = new JSONArray();
			JSONObject response = new JSONObject();
			Iterator<String> itr = members.iterator();
			while (itr.hasNext()) {
				JSONObject mObj = new JSONObject();
				mObj.put("user_id", Integer.valueOf(itr.next()));
				mObj.put("role", "Member");
				arr.put(mObj);
			}
			response.put("group_memberships", arr);
			result = transport.postJson(ub.build(), response);
		}
		return result;
	}
	
	/**
	 * Blocking POST to the plural membership_requests path.
	 */
	public String requestGroupMembership(String nodeId) throws RestException {
        final String json = requestSync(new StringBuilder(groupUrl(nodeId)).append("/membership_requests").toString(), HttpMethod.POST);
        return json;		
	}

	/**
	 * Blocking DELETE on the singular membership_request path.
	 */
	public String cancelGroupRequest(String nodeId) throws RestException, IOException {
		final String json = requestSync(new StringBuilder(groupUrl(nodeId)).append("/membership_request").toString(), HttpMethod.DELETE);
        return json;		
	}

	/**
	 * DELETE on the memberships path with the user id in the query; the reply is discarded.
	 */
	public void removeGroupMember(String gId, String uId) throws SecurityException, IOException {
		Builder ub = buildUri(groupMembershipsUrl(gId)).buildUpon();
        ub.appendQueryParameter("group_membership[user_id]", uId);
        transport.requestWithRetry(ub.build(), HttpMethod.DELETE);
	}

	/**
	 * PUTs the new role for one user on the group's memberships path.
	 */
	public String changeUserRole(String gId, String userId, String role) throws SecurityException, IOException {
        String result = null;
        Uri.Builder ub = buildUri(groupMembershipsUrl(gId)).buildUpon();
        ub.appendQueryParameter("group_membership[user_id]", userId);
        ub.appendQueryParameter("group_membership[role]", role);
        result = transport.requestWithRetry(ub.build(), HttpMethod.PUT);
        return result;
	}

	/**
	 * Either lists groups the user may request to join, including private requestable ones, or
	 * groups the user can join directly. The search text is added only when non-empty, and pages
	 * hold 20 groups.
	 */
	public String getGroups(int page, String query, boolean can_request_membership_only) throws RestException, IOException {
        Uri.Builder ub = buildUri("/api/groups").buildUpon();
        if (can_request_membership_only) {
            ub.appendQueryParameter("can_request_membership_only", String.valueOf(true));
            ub.appendQueryParameter("include_private_requestable_groups", String.valueOf(true));
        } else {
            ub.appendQueryParameter("can_join_only", String.valueOf(true));
        }
        if (query != null && query.length() > 0)
            ub.appendQueryParameter("q", query);
        ub.appendQueryParameter("page", String.valueOf(page));
        ub.appendQueryParameter("per_page", String.valueOf(20));
        String result = transport.get2(ub.build());
        return result;
	}

	/**
	 * Group search capped at 60 results per page.
	 */
	public String searchGroups(String query) throws RestException, IOException {
		final Builder ub = buildUri("/api/groups/search").buildUpon();
        ub.appendQueryParameter("q", query);
        ub.appendQueryParameter("per_page", String.valueOf(60));
        final String result = transport.get2(ub.build());
        return result;
	}

	/**
	 * Built by string concatenation; query goes through Uri.encode, forId goes out unencoded.
	 * include_categories is sent as the literal "[]".
	 */
	public String searchGroupMembers(String query, String forId) throws RestException, IOException {
		// buildUri yields no query here, so the "?" that follows begins it.
		final StringBuilder buffer = new StringBuilder(buildUri(SUGGESTION_URL).toString());
		buffer.append("?").append("q").append("=").append(Uri.encode(query));
		buffer.append("&").append("context_type").append("=").append("Group");
		buffer.append("&").append("context_id").append("=").append(forId);
		buffer.append("&").append("types[]").append("=").append("User");
		buffer.append("&").append("user_filter[include_categories]").append("=").append("[]");
		buffer.append("&").append("per_page").append("=").append(String.valueOf(60));
		final Uri uri = Uri.parse(buffer.toString());
		String result = transport.get2(uri);
		return result;
	}

	/**
	 * Plain GET of the meetings collection on the caller's thread.
	 */
	public String getMeetings() throws RestException, IOException {
		final Builder ub = buildUri("/api/meetings").buildUpon();
		final String result = transport.get2(ub.build());
		return result;
	}

	/**
	 * The three meeting fields go as query parameters. The builder's string is parsed back into a
	 * Uri unchanged and POSTed directly.
	 */
	public String createMeeting(MeetingInfo info) throws RestException, IOException {
		final Builder ub = buildUri("/api/meetings").buildUpon();
		ub.appendQueryParameter("meeting_type", info.getMeetingType());
		ub.appendQueryParameter("source_type", info.getSourceType());
		ub.appendQueryParameter("source_id", info.getSourceId());
		final StringBuilder z = new StringBuilder(ub.toString());
		final String result = transport.post2(Uri.parse(z.toString()));
		return result;
	}

	/**
	 * Multipart upload of the image under user[profile_photo][data] to the user's path, with no
	 * other fields.
	 */
	public String updateUserAvatar(Context context, String nodeId, Uri uri) throws RestException, IOException, JSONException {
		String result;
		final StringBuilder buffer = new StringBuilder(userUrl(nodeId));
		final Uri dUri = buildUri(buffer.toString());
		result = transport.upload(context, dUri, null, uri, "user[profile_photo][data]", false);
		return result;
	}
	
	/**
	 * Same as updateUserAvatar, but with the group resource and group[profile_photo][data].
	 */
	public String uploadAttachment(Context context, String gid, Uri uri) throws RestException, IOException, JSONException {
		String result;
		final StringBuilder bufr = new StringBuilder(groupPath(gid));
		final Uri _uri = buildUri(bufr.toString());
		result = transport.upload(context, _uri, null, uri, "group[profile_photo][data]", false);
		return result;
	}

	/**
	 * GETs the user's attachments, 10 per page.
	 */
	public String loadUserAttachments(final String userId, int page) throws RestException, IOException {
		final Uri uri = buildUri(userAttachmentsPath(userId));
        final Uri.Builder ub = uri.buildUpon();
        ub.appendQueryParameter("page", String.valueOf(page));
        ub.appendQueryParameter("per_page", String.valueOf(10));
        String result = transport.get2(ub.build());
        return result;
	}

	/**
	 * Example: "7" gives "/api/users/7/attachments".
	 */
	static String userAttachmentsPath(String userId) {
		StringBuilder buffer = new StringBuilder(USERPHOTOS_URL.replace(
				"USER_ID", userId));
		return buffer.toString();
	}

	/**
	 * POST on ".../subscribe"; unsubscribeMessage POSTs ".../unsubscribe".
	 */
	public String subscribeMessage(String id) {
		final String path = ("/api/messages/MESSAGE_ID/subscribe").replace("MESSAGE_ID", id);
        final Uri uri = buildUri(path);
        final String result = transport.post2(uri);
        return result;
	}

	public String unsubscribeMessage(String id) {
		final String path = ("/api/messages/MESSAGE_ID/unsubscribe").replace("MESSAGE_ID", id);
        final Uri uri = buildUri(path);
        final String result = transport.post2(uri);
        return result;
	}

	/**
	 * oooto is sent as user[out_of_office_on] and oooon as user[back_in_office_on], both as given
	 * strings, in a PUT on the user path.
	 */
	public String updateOutOfOffice(String uid, String oooto, String oooon) throws SecurityException, IOException {
        String result = null;
        Uri.Builder ub = Uri.parse("https://" + session.getCallbackUri().getHost()).buildUpon();
        ub.encodedPath(userPath(uid));
        ub.appendQueryParameter("user[out_of_office_on]", oooto);
        ub.appendQueryParameter("user[back_in_office_on]", oooon);
        result = transport.request(ub.build(), HttpMethod.PUT);
        return result;
	}

	/**
	 * mobileGroupChatNotification fills push_notification_on_group_chat_message and
	 * mobileChatNotification fills push_notification_on_chat_mention, regardless of parameter
	 * order.
	 */
	public String updateStreamNotifications(String streamId,
			boolean pushNotificationsEnabled, boolean mobileChatNotification,
			boolean mobileGroupChatNotification) throws SecurityException, IOException {
        Uri.Builder ub = buildUri("/api/streams/" + streamId).buildUpon();
        ub.appendQueryParameter("stream[push_notifications_enabled]", String.valueOf(pushNotificationsEnabled));
        ub.appendQueryParameter("stream[push_notification_on_group_chat_message]", String.valueOf(mobileGroupChatNotification));
        ub.appendQueryParameter("stream[push_notification_on_chat_mention]", String.valueOf(mobileChatNotification));
        return transport.request(ub.build(), HttpMethod.PUT);
	}

	/**
	 * Each flag becomes "true" or "false" under user[preferences] in a PUT on the user path.
	 */
	public String updateUserPreferences(String uid, boolean mobileNotificationEnabled,
			boolean pushNotificationOnGroupChatMessage, boolean pushNotificationEnabledForGroupChat,
			boolean pushNotificationOnChatMention) throws SecurityException, IOException {
        Uri.Builder ub = buildUri("/api/users/" + uid).buildUpon();
        ub.appendQueryParameter("user[preferences][mobile_notifications_enabled]", String.valueOf(mobileNotificationEnabled).trim());
        ub.appendQueryParameter("user[preferences][push_notification_on_group_chat_message]", String.valueOf(pushNotificationOnGroupChatMessage).trim());
        ub.appendQueryParameter("user[preferences][push_notifications_enabled_for_group_chat]", String.valueOf(pushNotificationEnabledForGroupChat).trim());
        ub.appendQueryParameter("user[preferences][push_notification_on_chat_mention]", String.valueOf(pushNotificationOnChatMention).trim());
        return transport.request(ub.build(), HttpMethod.PUT);
	}

	/**
	 * Used with encodedPath, so the id is inserted without encoding.
	 */
	static String userPath(String _id) {
		StringBuilder beutiful = new StringBuilder(USERS_URL).append(_id);
		return beutiful.toString();
	}

	/**
	 * POSTs to the presence endpoint directly on the caller's thread.
	 */
	public String getPresence() throws RestException, IOException {
		String result;
		result = requestRaw("/api/presence", HttpMethod.POST);
		return result;
	}	

	/**
	 * Picks the key prefix in appendAttachment; CONVERSATION maps to remark[attachment_ids][].
	 */
	private static enum AttachmentTarget {MESSAGE, COMMENT, CONVERSATION}

}
