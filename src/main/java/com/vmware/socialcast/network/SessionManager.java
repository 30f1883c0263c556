/*
 * Keeps the signed-in session as a lazily created singleton between the screens, the REST client
 * reached through IxlerioApi and the CacheManager. restoreSession rebuilds tokens and cached user
 * and stream data from the default shared preferences, and logout removes them under the same
 * "<community>_" key prefix. Many request methods pass a success ResultTask that hands the reply
 * body to a CacheManager method, and a failure ResultTask from posting that sends a prebuilt event
 * carrying Status.FAILURE. Login loads raise a shared busy counter, and likes in flight are
 * tracked by id in a synchronized set.
 */
package com.vmware.socialcast.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vmware.ixlerio.entity.Badged;
import com.vmware.ixlerio.entity.Button2;
import com.vmware.ixlerio.entity.Caption;
import com.vmware.ixlerio.entity.Draft;
import com.vmware.ixlerio.entity.Flag;
import com.vmware.ixlerio.entity.Group;
import com.vmware.ixlerio.entity.Menu2;
import com.vmware.ixlerio.entity.Pair;
import com.vmware.ixlerio.entity.Photo;
import com.vmware.ixlerio.entity.Quote;
import com.vmware.ixlerio.entity.Range;
import com.vmware.ixlerio.entity.Rank;
import com.vmware.ixlerio.entity.Span;
import com.vmware.ixlerio.entity.Status;
import com.vmware.ixlerio.entity.Summary;
import com.vmware.ixlerio.entity.Tag;
import com.vmware.ixlerio.entity.Tagline;
import com.vmware.ixlerio.entity.Title;
import com.vmware.ixlerio.json.MessageParser;
import com.vmware.ixlerio.json.ProfileParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.ixlerio.placeholder.Shell;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.account.IxlerioAccountAuthenticator;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.gcm.GcmRegistrationManager;
import com.vmware.socialcast.gcm.NotificationHelper;
import com.vmware.socialcast.model.CommunitySettings;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.util.Base64Util;
import com.vmware.socialcast.util.CommunityUrlParser;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session of the signed-in user: the screens reach the REST API (IxlerioApi) and the cache
 * (CacheManager) through here. Asynchronous calls put their replies into the cache, whose methods
 * post the events the screens wait for; a failed call posts the same event in the off state.
 */
public class SessionManager {
	public static final String TAG = SessionManager.class.getSimpleName();

	/**
	 * Session values kept as strings; each is saved in preferences under "<community url>_<key>"
	 * and copied into the Bundle as is.
	 */
	private static final String[] SESSION_KEYS = { "bearer", "refresh_token", "expires_in" };
	/**
	 * Timestamps are saved as strings but put into the Bundle as longs; a value that does not
	 * parse is logged and left out.
	 */
	private static final String[] SESSION_TIME_KEYS = { "expires_at", "token_refresh_ts" };

	private static SessionManager instance;

	private Context context;
	private GcmRegistrationManager gcmState;
	/**
	 * Counts restoreCurrentUser and restoreStreamList calls in progress. It is a count rather than
	 * a flag, so two overlapping loads keep isBusy true until both finish.
	 */
	private final AtomicInteger busyCount = new AtomicInteger();
	/**
	 * Community from the managed configuration, read only by restoreSession when the preferences
	 * hold no community URL.
	 */
	private String managedCommunity;
	private String currentGroupId;
	private BroadcastReceiver connectivityReceiver;

	/**
	 * Ids of messages and comments with a like or unlike on the wire.
	 */
	private final Collection<String> pendingLikeIds = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Lazy singleton; synchronized so that concurrent first calls get the same instance.
	 */
	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Every API call in this class goes through this getter.
	 */
	public IxlerioApi getOauthConfig() {
		return IxlerioApi.getInstance();
	}

	/**
	 * Keeps the application context and reports connectivity changes as ConnectionChangedEvent.
	 */
	public void init(Context context) {
		// Only the application context is kept, so an Activity passed in is not held by the
		// singleton.
		this.context = context.getApplicationContext();
		// This guard keeps repeated init calls from registering a second receiver.
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// CONNECTIVITY_ACTION is sticky: registering delivers the last broadcast at
					// once. Skipping it means only real changes post events.
					if (isInitialStickyBroadcast()) {
						return;
					}
					int state = NetworkUtils.isNetworkConnected() ? ConnectionChangedEvent.CONNECTED
							: ConnectionChangedEvent.DISCONNECTED;
					EventBus.getDefault().post(new ConnectionChangedEvent(state));
				}
			};
			this.context.registerReceiver(connectivityReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public Context getContext() {
		// Before init or restoreSession sets the context, the application context is used instead.
		if (context == null) {
			return SocialcastApplication.getAppContext();
		}
		return context;
	}

	/**
	 * Brings back the session of the last signed-in community: its URL from the default
	 * preferences, the tokens saved under "<url>_<key>", and the user and stream list saved at the
	 * last login. Returns whether a session is there. A saved account without them signs in again
	 * through the login screen's authenticator.
	 */
	public boolean restoreSession(Context context) {
		// A context already set, for example by init, is kept.
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
		final IxlerioApi api = getOauthConfig();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// When the API already has a session, token restore is skipped and only cached data is
		// filled in; the method then returns true.
		if (api.isLoginRequired()) {
			String url = preferences.getString("currentCommunityUrl", null);
			// Falls back to the managed community, whose parsed form serves as the URL and the key
			// prefix.
			if (TextUtils.isEmpty(url) && managedCommunity != null) {
				url = CommunityUrlParser.parse(managedCommunity).toString();
			}
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			final Uri community = Uri.parse(url);
			final Bundle session = new Bundle();
			// Example: for URL U, the refresh token is read from "U_refresh_token"; missing keys
			// stay out of the Bundle.
			for (String key : SESSION_KEYS) {
				String value = preferences.getString(url + "_" + key, null);
				if (value != null) {
					session.putString(key, value);
				}
			}
			for (String key : SESSION_TIME_KEYS) {
				String value = preferences.getString(url + "_" + key, null);
				if (value != null) {
					try {
						session.putLong(key, Long.parseLong(value));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// No refresh token means no session to resume: nothing is handed to the API and false
			// is returned.
			if (TextUtils.isEmpty(session.getString("refresh_token"))) {
				return false;
			}
			api.setCallbackUri(community);
			api.restoreState(session);
		}
		// Runs in both branches, so a session that is already signed in also gets its saved user
		// and streams.
		restoreSavedData(preferences);
		return true;
	}

	private void restoreSavedData(SharedPreferences preferences) {
		final CacheManager cache = CacheManager.getInstance();
		// Each part is read from preferences only when the cache lacks it, so data already in
		// memory is not replaced.
		if (cache.getCurrentUser() == null) {
			String userJson = decode(preferences.getString("currentUserJSON", null));
			if (!TextUtils.isEmpty(userJson)) {
				applyCurrentUser(userJson);
			}
		}
		if (cache.getStreams().isEmpty()) {
			String streamsJson = decode(preferences.getString("streamListJSON", null));
			if (!TextUtils.isEmpty(streamsJson)) {
				applyStreamList(streamsJson);
			}
		}
	}

	private static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		// A string that fails to decode yields null, which the callers treat as nothing saved.
		try {
			return Base64Util.decode(encoded);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isLoggedIn() {
		// Signed in means the API needs no new login; no server call is made.
		return !getOauthConfig().isLoginRequired();
	}

	/**
	 * True while the user and stream list of a login are being loaded.
	 */
	public boolean isBusy() {
		return busyCount.get() > 0;
	}

	/**
	 * Unregisters the device, ends the session on the server and forgets it here: tokens, cached
	 * data, notifications and the account.
	 */
	public void logout() {
		final IxlerioApi api = getOauthConfig();
		// The community and the registration id are read first, before unregistering and signing
		// out, so the cleanup below still has them.
		final Uri community = api.getCallbackUri();
		final GcmRegistrationManager gcm = getGcmState();
		final String registrationId = gcm.loadRegistrationId();
		gcm.unregisterFromServer();
		api.signOut(registrationId);
		CacheManager.getInstance().clearAll();
		NotificationHelper.clearAll();
		// Like ids in flight belong to the old session and are dropped.
		pendingLikeIds.clear();
		// Without a callback URI there is no key prefix, so the saved preferences and the account
		// are left as they are.
		if (community != null) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			final SharedPreferences.Editor editor = preferences.edit();
			final String prefix = community.toString() + "_";
			// Every key with the community prefix is removed, which covers the token and timestamp
			// keys that restoreSession reads.
			for (String key : preferences.getAll().keySet()) {
				if (key.startsWith(prefix)) {
					editor.remove(key);
				}
			}
			editor.remove("currentUserJSON").remove("streamListJSON").remove("communitySettingsJSON");
			// commit writes synchronously, so the removal is on disk when logout returns.
			editor.commit();
			if (IxlerioAccountAuthenticator.isAvailable()) {
				IxlerioAccountAuthenticator.removeAccount(community);
			}
		}
	}

	public String getAppVersion() {
		try {
			final Context ctx = getContext();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// A null versionName or a failed lookup falls back to the version RestClient reports.
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RestClient.getAppVersion();
	}

	public Uri getCommunity() {
		return getOauthConfig().getCallbackUri();
	}

	/**
	 * Remembers the community named by the managed configuration; restoreSession falls back to it
	 * when no community was saved.
	 */
	public void setManagedCommunity(String community) {
		this.managedCommunity = community;
	}

	public void initGcm(Context context) {
		getGcmState().register(context);
	}

	/**
	 * Synchronized so that concurrent first callers share one GcmRegistrationManager.
	 */
	public synchronized GcmRegistrationManager getGcmState() {
		if (gcmState == null) {
			gcmState = new GcmRegistrationManager();
		}
		return gcmState;
	}

	/**
	 * RestClient has already posted the Counter event of a session error (expired password,
	 * changed terms, lost login) before throwing it, so the failure is only logged here.
	 */
	public void handleRestException(RestException e) {
		Logger.error(TAG, "Request failed: " + e.getMessage());
	}

	/**
	 * Reads the signed-in user (GET /api/userinfo) into the cache: the user, the community
	 * settings, and the reply is returned.
	 */
	public String restoreCurrentUser() throws RestException {
		// Incremented before the request and decremented in finally, so a thrown RestException
		// cannot leave the session marked busy.
		busyCount.incrementAndGet();
		try {
			String json = getOauthConfig().getUserInfo();
			// An empty reply leaves the cache untouched but is still returned.
			if (!TextUtils.isEmpty(json)) {
				applyCurrentUser(json);
			}
			return json;
		} finally {
			busyCount.decrementAndGet();
		}
	}

	private void applyCurrentUser(String json) {
		final User user = UserParser.parseUser(json);
		// Only a User2 becomes the current user; the community settings are built from the same
		// JSON either way.
		if (user instanceof User2) {
			CacheManager.getInstance().setCurrentUser((User2) user);
		}
		CacheManager.getInstance().setCurrentAccount(new CommunitySettings(json));
	}

	/**
	 * Reads the stream list (GET /api/streams/) into the cache and returns the reply.
	 */
	public String restoreStreamList() throws RestException {
		busyCount.incrementAndGet();
		try {
			String json = getOauthConfig().getStreams();
			if (!TextUtils.isEmpty(json)) {
				applyStreamList(json);
			}
			// The groups the user belongs to (the composer's group list, join and leave buttons).
			getOauthConfig().getGroupMembershipsAsync(new ResultTask() {
				@Override
				public void run() {
					CacheManager.getInstance().loadGroupMemberships(result);
				}
			}, null);
			return json;
		} finally {
			busyCount.decrementAndGet();
		}
	}

	private void applyStreamList(String json) {
		try {
			final JSONArray streams = new JSONObject(json).getJSONArray("streams");
			final List<MessageStream> cached = CacheManager.getInstance().getStreams();
			// Locks the cached list while adding, keeping other code that synchronizes on it out
			// until the loop ends.
			synchronized (cached) {
				for (int i = 0; i < streams.length(); i++) {
					final MessageStream stream = ProfileParser.parseProfile(streams.getString(i));
					// contains keeps a stream already cached from being added twice; entries that
					// parse to null are skipped.
					if (stream != null && !cached.contains(stream)) {
						cached.add(stream);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop; streams added before it stay in the cache.
			e.printStackTrace();
		}
	}

	public String getMemberships(String[] types) {
		return getOauthConfig().getSections(types);
	}

	/**
	 * Reads the primary stream (GET /api/streams/primary).
	 */
	public String getPrimaryStream() throws RestException, IOException {
		return getOauthConfig().getPrimaryStream();
	}

	/**
	 * Makes sure the current user and the stream list are in the cache, loading them when missing,
	 * then runs onSuccess, or onFailure with the error.
	 */
	public void loadWithCallbacks(final ResultTask onSuccess, final ResultTask onFailure) {
		// The work runs on its own thread, and the callbacks run on that thread, not the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only missing parts are loaded; with both cached, no request is made and
					// onSuccess runs at once.
					if (CacheManager.getInstance().getCurrentUser() == null) {
						restoreCurrentUser();
					}
					if (CacheManager.getInstance().getStreams().isEmpty()) {
						restoreStreamList();
					}
					if (onSuccess != null) {
						// onSuccess gets no reply body: setResult is not called on it, so its
						// fields keep whatever they held.
						onSuccess.run();
					}
				} catch (RestException e) {
					handleRestException(e);
					if (onFailure != null) {
						// setError stores the error with a null body and then runs the task.
						onFailure.setError(null, e);
					}
				}
			}
		}, "SCAPI load session").start();
	}

	/**
	 * Page 1 is merged in front of the cached messages, later pages after them.
	 */
	private static int direction(int page) {
		// Example: page 1 gives 1; pages 2, 3 or any other value give 2.
		return page == 1 ? 1 : 2;
	}

	private static int failed() {
		return Status.FAILURE;
	}

	/** A failure callback that posts this event. */
	private static ResultTask posting(final Object event) {
		// The event is built when the request starts, and that same instance is posted on failure.
		return new ResultTask() {
			@Override
			public void run() {
				EventBus.getDefault().post(event);
			}
		};
	}

	public void refreshStreamPage(final String streamId, final int page) {
		getOauthConfig().getStreamMessagesAsync(streamId, page, new ResultTask() {
			@Override
			public void run() {
				// Passes the reply to loadMessagesPageInternal, while loadStreamPage below hands
				// it to replaceMessages.
				CacheManager.getInstance().loadMessagesPageInternal(streamId, direction(page), result);
			}
		}, posting(new Tag(streamId, failed())));
	}

	public void loadStreamPage(final String streamId, final int page) {
		getOauthConfig().getStreamMessagesAsync(streamId, page, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().replaceMessages(streamId, direction(page), result);
			}
		}, posting(new Tag(streamId, failed())));
	}

	public void loadGroupMessages(final String groupId, final int page) {
		// Group messages are requested ten per page.
		getOauthConfig().getGroupMessagesAsync(groupId, page, 10, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().loadGroupMessages(groupId, direction(page), result);
			}
		}, posting(new Badged(groupId, failed())));
	}

	public void requestUserStream(final User user, final int page) {
		final String userId = user.getId();
		getOauthConfig().userMessagesAsync(userId, page, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().loadUserMessages(userId, direction(page), result);
			}
		}, posting(new Draft(userId, 0, failed())));
	}

	public void requestPhotos(final User user) {
		final String userId = user.getId();
		// Requests the first page of up to 50 photos. There is no failure callback, so a failure
		// posts nothing.
		getOauthConfig().userPhotosAsync(userId, 1, 50, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().setUserPhotos(userId, result);
			}
		}, null);
	}

	public void refreshUser(User user) {
		// A single attempt: a failure posts the Photo failure event right away.
		refreshUser(user, 1);
	}

	/**
	 * Reads the user again into the cache, trying up to the given number of times.
	 */
	public void refreshUser(final User user, final int attempts) {
		final String userId = user.getId();
		getOauthConfig().getUserAsync(userId, new ResultTask() {
			@Override
			public void run() {
				// A user not yet known to the cache is parsed first, then updateUser applies the
				// reply.
				if (!CacheManager.getInstance().getUsersById().containsKey(userId)) {
					UserParser.parseUser(result);
				}
				CacheManager.getInstance().updateUser(userId, result);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				// Example: with attempts 3, up to three requests are made, and the Photo event is
				// posted only after the third failure; 0 or less behaves like 1.
				if (attempts > 1) {
					refreshUser(user, attempts - 1);
				} else {
					EventBus.getDefault().post(new Photo(userId, failed()));
				}
			}
		});
	}

	/**
	 * Reads the user into the cache before returning.
	 */
	public void fetchUser(String userId) {
		// The true or false from loadUser is dropped.
		loadUser(userId);
	}

	/**
	 * Reads the user into the cache before returning; true when it was read.
	 */
	public boolean loadUser(String userId) {
		try {
			String json = getOauthConfig().getUser(userId);
			// True only for a non-empty reply that parses to a user; an empty reply gives false
			// without parsing.
			return !TextUtils.isEmpty(json) && UserParser.parseUser(json) != null;
		} catch (RestException e) {
			handleRestException(e);
			return false;
		}
	}

	public void followUser(final String userId) {
		getOauthConfig().followUserAsync(userId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().followUser(userId);
			}
		}, posting(new Menu2(failed())));
	}

	public void unfollowUser(final String userId) {
		final User2 currentUser = CacheManager.getInstance().getCurrentUser();
		// Needs the current user in the cache, because its id goes with the request.
		getOauthConfig().unfollowUserAsync(userId, currentUser.getId(), new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().unfollowUser(userId);
			}
		}, posting(new Rank(failed())));
	}

	public void loadThanks(final String userId) {
		getOauthConfig().getUserBadgesAsync(userId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().setUserBadges(userId, result);
			}
		}, posting(new Quote(userId, failed())));
	}

	public void loadBadges() {
		getOauthConfig().getBadgesAsync(new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().loadBadges(result);
			}
		}, null);
	}

	public void postMessage(String groupId, String text, List<Uri> uris, List<FileAttachment> files) {
		// Posting and editing go through the NetworkRequestManager queue, where BaseTask orders
		// tasks by priority and then by creation.
		NetworkRequestManager.getInstance().enqueue(new EditMessageTask(getContext(), groupId, text, uris, files));
	}

	public void postComment(String messageId, String text, List<Uri> uris, List<FileAttachment> files) {
		NetworkRequestManager.getInstance().enqueue(new PostMessageTask(getContext(), messageId, text, uris, files));
	}

	public void postThanks(ArrayList<String> recipientIds, String badgeId, String groupId, String text,
			List<Uri> uris, List<FileAttachment> files) {
		NetworkRequestManager.getInstance().enqueue(
				new SubmitPostTask(getContext(), recipientIds, badgeId, groupId, text, uris, files));
	}

	public void updateMessage(Stream message, String groupId, String text, List<Uri> uris, List<FileAttachment> files) {
		NetworkRequestManager.getInstance().enqueue(new SaveDraftTask(getContext(), message, groupId, text, uris, files));
	}

	public void updateComment(String messageId, DetailedFeedItem comment, String text, List<Uri> uris,
			List<FileAttachment> files) {
		NetworkRequestManager.getInstance().enqueue(new CreatePostTask(getContext(), messageId, comment, text, uris, files));
	}

	public void deleteMessage(Stream message) {
		NetworkRequestManager.getInstance().enqueue(new DeleteDraftTask(getContext(), message));
	}

	public void deleteComment(String messageId, String commentId) {
		NetworkRequestManager.getInstance().enqueue(new LikeTask(getContext(), messageId, commentId));
	}

	public void createConversation(String emails, String text, Uri uri, FileAttachment file) {
		NetworkRequestManager.getInstance().enqueue(new PostSubmitTask(getContext(), emails, text, uri, file));
	}

	public Collection<String> getPendingLikeIds() {
		// Returns the live synchronized set, not a copy; iterating it needs a lock on the set.
		return pendingLikeIds;
	}

	public void likeMessage(final String messageId) {
		// The id is marked before the request, and both callbacks unmark it before touching the
		// cache or posting.
		pendingLikeIds.add(messageId);
		getOauthConfig().likeMessageAsync(messageId, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(messageId);
				CacheManager.getInstance().likeMessage(messageId, result);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(messageId);
				EventBus.getDefault().post(new Summary(messageId, failed()));
			}
		});
	}

	public void unlikeMessage(final String messageId, String likeId) {
		// Marks the id the same way as likeMessage; the failure event here is a Caption.
		pendingLikeIds.add(messageId);
		getOauthConfig().unlikeMessageAsync(messageId, likeId, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(messageId);
				CacheManager.getInstance().unlikeMessage(messageId, result);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(messageId);
				EventBus.getDefault().post(new Caption(messageId, failed()));
			}
		});
	}

	public void likeComment(final String messageId, final String commentId) {
		// Comments are marked by comment id, not by message id.
		pendingLikeIds.add(commentId);
		getOauthConfig().likeCommentAsync(messageId, commentId, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(commentId);
				CacheManager.getInstance().likeComment(messageId, commentId, result);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(commentId);
				EventBus.getDefault().post(new Pair(messageId, commentId, failed()));
			}
		});
	}

	public void unlikeComment(final String messageId, final String commentId, String likeId) {
		pendingLikeIds.add(commentId);
		getOauthConfig().unlikeCommentAsync(messageId, commentId, likeId, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(commentId);
				CacheManager.getInstance().unlikeComment(messageId, commentId, result);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				pendingLikeIds.remove(commentId);
				EventBus.getDefault().post(new Range(messageId, commentId, failed()));
			}
		});
	}

	/**
	 * Blocking like for chat messages: no pending mark and no cache update; the Liker goes back to
	 * the caller.
	 */
	public Liker likeChatMessage(String messageId) throws RestException {
		return getOauthConfig().likeMessage(messageId);
	}

	public void unlikeChatMessage(String messageId, String likeId) throws RestException {
		getOauthConfig().unlikeMessage(messageId, likeId);
	}

	public void bookmarkMessage(final String messageId) {
		// No failure callback: a failed bookmark posts nothing.
		getOauthConfig().flagMessageAsync(messageId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().flagMessage(messageId, result);
			}
		}, null);
	}

	public void removeBookmark(final String messageId, String flagId) {
		getOauthConfig().unflagMessageAsync(messageId, flagId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().unflagMessage(messageId, result);
			}
		}, null);
	}

	public void votePoll(final String pollId, final int answerId) {
		getOauthConfig().respondToPollAsync(pollId, answerId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().updateVoteState(pollId, answerId, result);
			}
		}, posting(new Button2(pollId, failed())));
	}

	/**
	 * The message object is taken out of its "message" wrapper and cached.
	 */
	private static void cacheMessage(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// Example: {"message":{...}} is unwrapped to the inner object; an object without that key
		// is parsed as is.
		if (object.has("message")) {
			object = object.getJSONObject("message");
		}
		MessageParser.parseMessage(object.toString());
	}

	public void loadMessage(final String messageId) {
		getOauthConfig().getMessageAsync(messageId, new ResultTask() {
			@Override
			public void run() {
				try {
					cacheMessage(result);
					// Posted only after caching, so listeners find the message in the cache.
					EventBus.getDefault().post(new Group(messageId, Status.SUCCESS));
				} catch (Exception e) {
					// A reply that fails to parse posts the same failure event as a failed
					// request.
					e.printStackTrace();
					EventBus.getDefault().post(new Group(messageId, failed()));
				}
			}
		}, posting(new Group(messageId, failed())));
	}

	/**
	 * Subscribes to the message's updates (POST /api/messages/{id}/subscribe).
	 */
	public void subscribeMessage(String messageId) throws IOException, RestException {
		String json = getOauthConfig().subscribeMessage(messageId);
		MessageParser.applySubscription(json, messageId);
	}

	/**
	 * Unsubscribes from the message's updates (POST /api/messages/{id}/unsubscribe).
	 */
	public void unsubscribeMessage(String messageId) throws IOException, RestException {
		String json = getOauthConfig().unsubscribeMessage(messageId);
		MessageParser.applySubscription(json, messageId);
	}

	/**
	 * Reads the message into the cache before returning.
	 */
	public void fetchMessage(String messageId) throws Exception {
		// Unlike syncConversation, this passes any failure on to the caller.
		cacheMessage(getOauthConfig().getMessageContent(messageId));
	}

	/**
	 * Reads the message into the cache before returning; failures are only logged.
	 */
	public void syncConversation(String messageId) {
		try {
			cacheMessage(getOauthConfig().getMessageContent(messageId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void joinGroup(final String groupId) {
		getOauthConfig().joinGroupAsync(groupId, new ResultTask() {
			@Override
			public void run() {
				// Join and leave hand the reply to addGroup and removeGroup; their failures post
				// Span and Title.
				CacheManager.getInstance().addGroup(groupId, result);
			}
		}, posting(new Span(groupId, null, failed())));
	}

	public void leaveGroup(final String groupId) {
		getOauthConfig().leaveGroupAsync(groupId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().removeGroup(groupId, result);
			}
		}, posting(new Title(groupId, failed())));
	}

	/**
	 * Reads the group (GET /api/groups/{id}) into the cache in the background, then posts that
	 * the groups changed.
	 */
	public void i(final String groupId) {
		// Runs on its own named thread. The Shell event is posted only for a non-empty reply, and
		// failures post nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = getOauthConfig().getGroup(groupId);
					if (!TextUtils.isEmpty(json)) {
						CacheManager.getInstance().handleGroupJson(json);
						EventBus.getDefault().post(new Shell());
					}
				} catch (RestException e) {
					handleRestException(e);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "SCAPI group " + groupId).start();
	}

	/**
	 * Reads the group into the cache before returning; failures are only logged.
	 */
	public void refreshStreams(String groupId) {
		// Blocking; any exception is logged and the cache is left as it was.
		try {
			String json = getOauthConfig().getGroupJson(groupId);
			if (!TextUtils.isEmpty(json)) {
				CacheManager.getInstance().handleGroupJson(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCurrentGroupId(String groupId) {
		this.currentGroupId = groupId;
	}

	public void loadConversations(final int page, int perPage) {
		getOauthConfig().getConversationsAsync(page, perPage, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().loadConversations(direction(page), result);
			}
		}, posting(new Flag(false, failed())));
	}

	/**
	 * Reads the conversation into the cache, then runs onLoaded.
	 */
	public void loadConversation(String conversationId, final ResultTask onLoaded) {
		// No failure callback: onLoaded runs only when the conversation arrived.
		getOauthConfig().getConversationAsync(conversationId, new ResultTask() {
			@Override
			public void run() {
				CacheManager.getInstance().parseConversation(result);
				if (onLoaded != null) {
					// The reply body is set on onLoaded before it runs, so it can read result.
					onLoaded.setResult(result);
					onLoaded.run();
				}
			}
		}, null);
	}

	public void addConversationMembers(final String conversationId, final List<User> users) {
		getOauthConfig().addConversationMembersAsync(conversationId, users, new ResultTask() {
			@Override
			public void run() {
				// The cache gets the users that were sent, not the reply.
				CacheManager.getInstance().addConversationItems(conversationId, users);
			}
		}, posting(new Tagline(conversationId, failed())));
	}

	public void trackReferral(Context context, Uri uri) {
		getOauthConfig().trackDeepLink(context, uri);
	}

	public void handleSharedIntent(Context context, Intent intent) {
		// Forwarded to the API as is; nothing is cached here.
		getOauthConfig().trackShareIntent(context, intent);
	}
}
