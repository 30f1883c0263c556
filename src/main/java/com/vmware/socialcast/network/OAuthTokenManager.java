/*
 * OAuth 2.0 token client behind the OAuthProvider interface. It builds the login, code-exchange
 * and refresh URIs, performs token requests through a RestClient, and keeps the resulting tokens
 * in one static Bundle shared by every instance. requestToken is the common path: it sends the
 * request, parses the JSON reply into a new bundle, replaces sessionBundle with it, schedules an
 * automatic refresh shortly before expiry, then fires the success callback. getStoredToken and
 * getPreference are synchronized on the class and skip network work if tokens were refreshed less
 * than a minute ago.
 */
package com.vmware.socialcast.network;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.vmware.socialcast.api.OAuthProvider;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.api.IxlerioApi.ApiRequest;
import com.vmware.socialcast.api.IxlerioApi.HttpMethod;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OAuth 2.0 client for Android apps.
 */
public class OAuthTokenManager implements OAuthProvider {

	public final static String TAG = OAuthTokenManager.class.getSimpleName();

	/**
	 * Static, so constructing another instance overwrites the client credentials and redirect URI
	 * for every instance.
	 */
	public static String clientId;
	public static String clientSecret;
	public static String redirectUri;

	public static String getClientId() {
		return clientId;
	}

	public static String getClientSecret() {
		return clientSecret;
	}

	public static String getRedirectUri2() {
		return redirectUri;
	}

	/**
	 * Holds "bearer", "refresh_token", "expires_in" (milliseconds as text), "expires_at" and
	 * "token_refresh_ts"; requestToken and restoreState replace the reference, so callers holding
	 * the old bundle keep the old values.
	 */
	public static Bundle sessionBundle = new Bundle();

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stops scheduleTokenRefresh from posting another refresh while one is pending; it is cleared
	 * when the pending refresh starts.
	 */
	private static boolean refreshScheduled = false;

	@Override
	public String getRefreshToken() {
		if (sessionBundle.containsKey("refresh_token")) {
			return sessionBundle.getString("refresh_token");
		} else {
			return EMPTY;
		}
	}

	@Override
	public String getAccessToken() {
		if (sessionBundle.containsKey("bearer")) {
			return sessionBundle.getString("bearer");
		} else {
			return EMPTY;
		}
	}

	@Override
	public boolean isLoginRequired() {
		// True when no refresh token is stored, including after a token reply without one, because
		// parseTokenResponse then stores the empty string that optString returns.
		return EMPTY.equals(getRefreshToken());
	}

	/**
	 * Without a refresh token there is nothing to refresh the bearer with.
	 */
	@Override
	public boolean isRefreshTokenExpired() {
		return EMPTY.equals(getRefreshToken());
	}

	/**
	 * Base URI for the API requests.
	 */
	private Uri baseUri = Uri.parse("https://api.service.example");

	private final Uri apiUri = Uri.parse("https://api.service.example");

	@Override
	public Uri getLoginUri() {
		// Unlike the other builders, this one starts from the fixed apiUri, so setCallbackUri has
		// no effect on it.
		Builder builder = apiUri.buildUpon();
		builder.encodedPath("/easy_auth/account_lookup");
		builder.appendQueryParameter("client_id", getClientId());
		builder.appendQueryParameter("response_type", "code");
		builder.appendQueryParameter("redirect_uri", redirectUri);
		return builder.build();
	}

	@Override
	public Uri getLogoutUri() {
		Builder builder = getCallbackUri().buildUpon();
		builder.encodedPath("/oauth2/authorization/change_password");
		builder.appendQueryParameter("client_id", getClientId());
		builder.appendQueryParameter("response_type", "code");
		// Carries the current access token as a query parameter, as getRedirectUri also does.
		builder.appendQueryParameter("access_token", getAccessToken());
		return builder.build();
	}

	@Override
	public boolean isTrustedUri(Uri uri) {
		// A plain prefix match against the redirect URI given to the constructor.
		return uri.toString().startsWith(getRedirectUri2());
	}

	@Override
	public Uri getRedirectUri() {
		Builder builder = getCallbackUri().buildUpon();
		builder.encodedPath("/oauth2/authorization/custom_policies");
		builder.appendQueryParameter("client_id", getClientId());
		builder.appendQueryParameter("response_type", "code");
		builder.appendQueryParameter("access_token", getAccessToken());
		return builder.build();
	}

	@Override
	public String extractTenant(Uri redirectUri) {
		return redirectUri.getQueryParameter("code");
	}

	private static final String EMPTY = String.valueOf("");

	public OAuthTokenManager(String clientId, String clientSecret, String redirectUri) {
		OAuthTokenManager.clientId = clientId;
		OAuthTokenManager.clientSecret = clientSecret;
		OAuthTokenManager.redirectUri = redirectUri;
		restClient = new RestClient(this);
	}

	/**
	 * Creates a request that stores the received tokens and then calls the
	 * given callbacks.
	 */
	public ApiRequest createRequest(final ResultTask success, final ResultTask failure, final HttpMethod method) {
		return new ApiRequest() {

			@Override
			protected String execute(final Uri build) {
				// Stores requestToken's return value in the request's inherited result field: the
				// new access token, or the empty string on failure.
				result = requestToken(build, success, failure, method);
				return getResult();
			}
		};
	}

	private RestClient restClient;

	public String requestToken(Uri callbackUri, final ResultTask success, final ResultTask failure, final HttpMethod method) {
		String result = EMPTY;
		try {
			result = restClient.request(callbackUri, method);
		} catch (RestException e) {
			if (null != failure)
				failure.complete(null, e);
			return EMPTY;
		} catch (Exception e) {
			// the transport throws IOException without declaring it
			if (!(e instanceof IOException))
				throw e;
			if (null != failure)
				failure.complete(null, new BadServerResponseException("While attempting " + callbackUri.toString(), e));
			return EMPTY;
		}
		// The parsed bundle replaces the session wholesale; a body that is not JSON yields an
		// empty bundle, which still replaces it and still runs the success callback.
		sessionBundle = parseTokenResponse(result);
		// Reads the access token stored under "bearer"; this is the method's return value.
		String refreshToken = sessionBundle.getString("bearer");
		scheduleTokenRefresh(sessionBundle);
		if (null != success)
			success.run();
		return refreshToken;
	}

	private void scheduleTokenRefresh(final Bundle sessionState) {
		if (!refreshScheduled) {
			if (sessionState.getString("expires_in") != null) {
				// expires_in is in milliseconds here, so a 3600-second token gives "3600000" and a
				// delay of 3,595,000 ms, which fires five seconds before expiry.
				long expiresAt = Long.valueOf(sessionState.getString("expires_in").trim()) - 5000;
				com.vmware.socialcast.util.Logger.debug(TAG, "Scheduling automatic refresh of tokens.");
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						com.vmware.socialcast.util.Logger.debug(TAG, "About to start automatic refresh of tokens.");
						// getPreference performs the token request synchronously, so it runs in
						// this AsyncTask instead of on the main looper thread.
						new AsyncTask<String, Void, Void>() {

							@Override
							protected Void doInBackground(String... params) {
								// Cleared first so that the reschedule below is not blocked by the
								// flag.
								refreshScheduled = false;
								com.vmware.socialcast.util.Logger.debug(TAG, "Starting refresh of tokens.");
								getPreference(params[0]);
								// A refresh skipped as too soon leaves none scheduled: schedule the next one.
								scheduleTokenRefresh(sessionBundle);
								return null;
							}

						}.execute(getRefreshToken(), null, null);
					}
				}, expiresAt);
				refreshScheduled = true;
			}
		}
	}

	public Uri buildCodeExchangeUri(String authCode) {
		Builder builder = getCallbackUri().buildUpon();
		builder.encodedPath("/oauth2/token");
		builder.appendQueryParameter("grant_type", "authorization_code");
		builder.appendQueryParameter("code", authCode);
		builder.appendQueryParameter("client_id", getClientId());
		builder.appendQueryParameter("client_secret", getClientSecret());
		builder.appendQueryParameter("redirect_uri", getRedirectUri2());
		return builder.build();
	}

	@Override
	public String getStoredToken(final String account) {
		// This class-level lock is shared with getPreference, so a code exchange and a refresh
		// never run through these two methods at the same time; the lock is held while waiting on
		// the latch.
		synchronized (OAuthTokenManager.class) {
			String result = null;
			if (isRefreshTooSoon()) {
				com.vmware.socialcast.util.Logger.debug(TAG, "Ignoring token refresh because its too soon!");
				result = getAccessToken();
			} else {
				final CountDownLatch latch = new CountDownLatch(1);
				ResultTask callback = new ResultTask() {
					@Override
					public void run() {
						latch.countDown();
					}
				};
				// The account argument is sent as the authorization code. The same callback serves
				// as the success and the failure handler: success calls its run, counting the
				// latch down, while failure calls its complete.
				exchangeCodeAsync(account, callback, callback);
				try {
					latch.await();
					// On success, requestToken has already replaced sessionBundle, so this reads
					// the new bearer.
					result = getAccessToken();
				} catch (InterruptedException e) {
					e.printStackTrace();
					result = EMPTY;
				}
			}
			return result;
		}
	}

	public ApiRequest exchangeCodeAsync(String code, final ResultTask success, final ResultTask failure) {
		final ApiRequest request = createRequest(success, failure, HttpMethod.POST);
		request.start(buildCodeExchangeUri(code));
		return request;
	}

	/**
	 * Creates a URI that exchanges the refresh token for a new set of tokens.
	 * 
	 * @param refreshToken
	 *            the refresh token to send.
	 */
	private final Uri buildRefreshUri(String refreshToken) {
		final Builder builder = getCallbackUri().buildUpon();
		builder.encodedPath("/oauth2/token");
		builder.appendQueryParameter("grant_type", "refresh_token");
		builder.appendQueryParameter("client_id", getClientId());
		builder.appendQueryParameter("client_secret", getClientSecret());
		builder.appendQueryParameter("refresh_token", refreshToken);
		return builder.build();
	}

	@Override
	public String getPreference(String account) {
		synchronized (OAuthTokenManager.class) {
			String result = null;
			if (isRefreshTooSoon()) {
				com.vmware.socialcast.util.Logger.debug(TAG, "Ignoring token refresh because its too soon!");
				result = getAccessToken();
			} else {
				// Synchronous refresh that uses the argument as the refresh token; on failure
				// requestToken leaves sessionBundle unchanged, so the old bearer is returned.
				requestToken(buildRefreshUri(account), null, null, HttpMethod.POST);
				result = getAccessToken();
			}
			return result;
		}
	}

	/**
	 * Starts a request that refreshes the tokens with the given refresh token.
	 */
	@Override
	public ApiRequest startAuthorization(String refreshToken, final ResultTask success, final ResultTask failure) {
		ApiRequest request = createRequest(success, failure, HttpMethod.POST);
		request.start(buildRefreshUri(refreshToken));
		return request;
	}

	public static final Bundle parseTokenResponse(String response) {
		Bundle result = new Bundle();
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		// Converts seconds to milliseconds, so 3600 becomes 3,600,000; a missing expires_in gives
		// 0.
		int expirationTimeIntervalInSeconds = json.optInt("expires_in") * 1000;
		result.putString("expires_in", String.valueOf(expirationTimeIntervalInSeconds));
		Log.d(TAG, "bearer token expires in " + DateUtils.formatElapsedTime(expirationTimeIntervalInSeconds / 1000));
		// Absolute expiry in epoch milliseconds; token_refresh_ts below is the time that
		// isRefreshTooSoon measures from.
		result.putLong("expires_at", expirationTimeIntervalInSeconds + System.currentTimeMillis());
		result.putString("refresh_token", json.optString("refresh_token"));
		result.putString("bearer", json.optString("access_token"));
		result.putLong("token_refresh_ts", System.currentTimeMillis());
		return result;
	}

	/**
	 * Returns true if the tokens were refreshed less than a minute ago. We
	 * don't want to get into a recursive loop of token exchange operations
	 * against the server.
	 * 
	 * @return true if the last token refresh is less than a minute old.
	 */
	public boolean isRefreshTooSoon() {
		if (sessionBundle.containsKey("token_refresh_ts")) {
			Long t1 = sessionBundle.getLong("token_refresh_ts");
			long t2 = System.currentTimeMillis();
			// With token_refresh_ts at 1,000,000, for example, this stays true until the clock
			// reaches 1,060,000 ms; a timestamp of 0 makes it false.
			if (t2 < t1 + 60 * 1000) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void restoreState(Bundle bundle) {
		sessionBundle = bundle;
	}

	@Override
	public Bundle saveState() {
		// Returns the live bundle, not a copy, so changes made by callers act on this session
		// directly.
		return sessionBundle;
	}

	@Override
	public void setCallbackUri(Uri callbackUri) {
		this.baseUri = callbackUri;
	}

	@Override
	public Uri getCallbackUri() {
		return baseUri;
	}

	@Override
	public void signOut(String registrationId) {
		try {
			Builder builder = Uri.parse("/api/client_devices").buildUpon();
			if (registrationId != null && !EMPTY.equals(registrationId))
				builder.appendQueryParameter("registration_id", registrationId);
			// A failed device unregistration is only logged; cookies and session state below are
			// cleared either way.
			IxlerioApi.getInstance().requestSync(builder.build().toString(), IxlerioApi.HttpMethod.DELETE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CookieManager.getInstance().removeAllCookie();
		// wipe out internal session state.
		sessionBundle.clear();
	}

	/**
	 * Adds the client id to the provided Uri.
	 */
	@Override
	public Uri rewriteUri(final Uri build) {
		Builder b1 = build.buildUpon();
		b1.appendQueryParameter("client_id", getClientId());
		return b1.build();
	}

}
