/*
 * Declares the contract of an OAuth 2 sign-in: token state, the login, logout and redirect pages,
 * trusted URI checks, starting authorization with ResultTask callbacks, saving and restoring the
 * session, and sign-out.
 */
package com.vmware.socialcast.api;

import android.net.Uri;
import android.os.Bundle;

import com.vmware.socialcast.api.IxlerioApi.ApiRequest;

/**
 * The OAuth 2 session: tokens, the community base URI and the sign-in pages.
 */
public interface OAuthProvider {
	String getRefreshToken();

	String getAccessToken();

	boolean isLoginRequired();

	boolean isRefreshTokenExpired();

	Uri getLoginUri();

	Uri getLogoutUri();

	boolean isTrustedUri(Uri uri);

	Uri getRedirectUri();

	String extractTenant(Uri redirectUri);

	String getStoredToken(String code);

	String getPreference(String refreshToken);

	ApiRequest startAuthorization(String refreshToken, ResultTask success, ResultTask failure);

	/**
	 * Counterpart of saveState: both carry the session as a Bundle.
	 */
	void restoreState(Bundle bundle);

	Bundle saveState();

	void setCallbackUri(Uri callbackUri);

	Uri getCallbackUri();

	void signOut(String registrationId);

	Uri rewriteUri(Uri uri);
}
