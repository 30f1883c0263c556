/*
 * Signs the user in to a community and records the outcome as a device account, prefixed session
 * preferences and the current community. A trusted deep link naming a community_domain is resolved
 * by a DomainVerifier without showing UI. A proposed domain that already has a saved account is
 * re-authorised with that account's refresh token. Anything else shows an onboarding pager whose
 * sign-in button opens LoginWebActivity. Successful paths save the account, session and community,
 * then finishWithResult returns the starting intent's extras as the authenticator result. Setting
 * communityUrl also sets the OAuth callback URI.
 */
package com.vmware.ixlerio.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixlerio.R;
import com.vmware.ixlerio.api.DomainVerifier;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.ixlerio.succubus.addons.gallery.SCSliderView;
import com.vmware.socialcast.ui.common.widgets.PagerIndicator;
import com.vmware.socialcast.ui.login.activities.LoginActivity;
import com.vmware.socialcast.ui.user.activities.LoadUserInfoAndStreamsActivity;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.account.IxlerioAccountAuthenticator;

public class IxlerioAccountAuthenticatorActivity extends AccountAuthenticatorActivity {
	/**
	 * Request code for LoginWebActivity, handled as case 200 in onActivityResult using the extras
	 * LoginWebActivity returns.
	 */
	private static final int ON_SIGN_IN = 200;
	private String communityName;
	private Uri communityUrl;
	/**
	 * Kept as a field so its success callback can read the resolved base URI and tenant back from
	 * it.
	 */
	private DomainVerifier resolveTask;

	private SCSliderView loginPager;
	private PagerIndicator pagerIndicator;
	/**
	 * The domain tried at start-up; also the fallback community URL when a sign-in result carries
	 * none.
	 */
	private Uri domainUri = null;

	private Button signInButton;

	private IxlerioApi getSession() {
		return SessionManager.getInstance().getOauthConfig();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IxlerioAccountAuthenticator.initAccountManager();

		Intent i = getIntent();
		Uri data = i.getData();
		if (data != null) {
			boolean hasTenant = data.getQueryParameter("community_domain") != null;
			// The link must be trusted by the OAuth config and must name a community_domain, which
			// resolveIntent then verifies.
			if (getSession().isTrustedUri(data) && hasTenant) {
				resolveIntent(i);
				return;
			}
		}

		// Used when the intent proposes no community domain; getString also falls back to it if
		// the extra's value is missing.
		String url = "api.ixlerio.com";
		if (i != null && i.hasExtra("proposedCommunityDomain")) {

			Bundle b = i.getExtras();
			url = b.getString("proposedCommunityDomain", "api.ixlerio.com");

		}

		domainUri = Uri.parse(url);
		// Valid here means a saved account already exists for this URI, and authenticate finds it
		// again through getCommunityUrl.
		if (isValidDomain(domainUri)) {
			setCommunityUrl(domainUri);
			authenticate();
		} else {
			showLogin();
			// Signing in again without an account for the community: the user may pick a saved one; a pick
			// finishes this screen (default result branch).
			if (i.hasExtra("proposedCommunityDomain") && IxlerioAccountAuthenticator.getAccounts().length > 0)
				startActivityForResult(new Intent(this, IxlerioAccountPickerActivity.class), 100);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Non-OK results are ignored, leaving this screen as it is.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 200:
                    if (data != null) {
                        String communityTrimmedUrl = data.getStringExtra("API_VERIFIED_DOMAIN_NAME");
                        setCommunityName(communityTrimmedUrl);

                        communityUrl = Uri.parse(data.getStringExtra("API_VERIFIED_DOMAIN"));
                        setCommunityUrl(communityUrl);
                    }
                    // A result without domain extras falls back to the start-up domain, so
                    // finishAuth has a URL to save under.
                    if (getCommunityUrl() == null)
                        setCommunityUrl(domainUri);
					finishAuth(getSession().saveState());
					break;
				case 300:
					if (signInButton != null) {
						signInButton.setText(R.string.login);
					}
					// Name and URL are set before the web login starts again, so its callback URI
					// points at this community.
					communityUrl = Uri.parse(data.getStringExtra("API_VERIFIED_DOMAIN"));
					communityName = data.getStringExtra("API_VERIFIED_DOMAIN_NAME");
					setCommunityName(communityName);
					setCommunityUrl(communityUrl);
					startLoginWeb();
					break;
				default:
					Log.d(IxlerioAccountAuthenticatorActivity.class.getSimpleName(),
							"onActivityResult: " + String.valueOf(requestCode));
					finishWithResult(resultCode);
			}
		}
	}

	private void resolveIntent(Intent i) {

		final Intent intent = i;
		final Uri data = intent.getData();
		// The first runnable runs when the domain resolves; the second, on failure, cancels the
		// whole sign-in.
		resolveTask = new DomainVerifier(new Runnable() {
			@Override
			public void run() {
				Uri domainUri = resolveTask.getBaseUri();
				IxlerioAccountAuthenticatorActivity.this.domainUri = domainUri;

				setCommunityUrl(domainUri);
				setCommunityName(resolveTask.getTenant());

				// Reads the tenant and community domain from the link and looks up the stored
				// token, which the access-token check next depends on.
				LoginWebActivity.handleDeepLink(data);
				if (getSession().getAccessToken().isEmpty()) {
					// The code was not exchanged: nothing to save or load; sign in instead.
					startActivity(new Intent(IxlerioAccountAuthenticatorActivity.this, LoginActivity.class));
					finishWithResult(RESULT_CANCELED);
					return;
				}
				Bundle session = getSession().saveState();
				saveAccount(session);
				saveSessionBundle(session);
				// The tenant name Ixlerio is saved as the URL's host instead; any other name is
				// saved as it is.
				if ("Ixlerio".equals(communityName))
					saveCommunity(getCommunityUrl().getHost(), getCommunityUrl().toString());
				else
					saveCommunity(communityName, getCommunityUrl().toString());

				// The user data loader is started before this screen finishes with RESULT_OK.
				startActivity(new Intent(IxlerioAccountAuthenticatorActivity.this, LoadUserInfoAndStreamsActivity.class));

				finishWithResult(RESULT_OK);
			}
		}, new Runnable() {
			@Override
			public void run() {
				finishWithResult(RESULT_CANCELED);
			}
		});

		String tenantStr = data.getQueryParameter("community_domain");
		resolveTask.execute(Uri.parse(tenantStr));
	}

	public void showLogin() {

		setContentView(R.layout.activity_login);

		signInButton = (Button) findViewById(R.id.loginSignInButton);
		if (signInButton != null) {
			signInButton.setText(R.string.login);
		}
		loginPager = (SCSliderView) findViewById(R.id.loginPager);
		pagerIndicator = (PagerIndicator) findViewById(R.id.loginPagerIndicator);
		
		// Must equal the six pages added below for the indicator to line up with the pager.
		final int pageCount = 6;
		pagerIndicator.setPageCount(pageCount);
		pagerIndicator.setSelectedIndex(0);
		
		final LayoutInflater inflater = getLayoutInflater();
		final View page1 = inflater.inflate(R.layout.view_login_ftux1, null);
		final View page2 = inflater.inflate(R.layout.view_login_ftux2, null);
		final View page3 = inflater.inflate(R.layout.view_login_ftux3, null);
		final View page4 = inflater.inflate(R.layout.view_login_ftux4, null);
		final View page5 = inflater.inflate(R.layout.view_login_ftux5, null);
		final View page6 = inflater.inflate(R.layout.view_login_ftux6, null);
		// The adds run from the pager's message queue, after this method and setContentView have
		// returned.
		loginPager.post(new Runnable(){
			@Override
			public void run() {
				loginPager.addPage(page1);
				loginPager.addPage(page2);
				loginPager.addPage(page3);
				loginPager.addPage(page4);
				loginPager.addPage(page5);
				loginPager.addPage(page6);
				
			}
			
		});
		
		loginPager.setOnSelectionChangedListener(new SCSliderView.OnSelectionChangedListener() {

			@Override
			public void onSelectionChanged() {

				pagerIndicator.setSelectedIndex(loginPager.getCurrentIndex());
			}
		});

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignInClicked();
			}
		});
	}
	
	private void saveCommunity(String communityName, String communityUrl) {
		SharedPreferences.Editor preferences = getPreferencesEditor();
		preferences.putString("currentCommunityName", communityName);
		preferences.putString("currentCommunityUrl", communityUrl);
		// commit writes synchronously, so the values are stored before the activity finishes.
		preferences.commit();
	}
	
	private SharedPreferences.Editor getPreferencesEditor() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.edit();
	}

	private void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	private void setCommunityUrl(Uri communityUrl) {
		this.communityUrl = communityUrl;
		// The OAuth callback URI always follows the community URL, including when it is null.
		getSession().setCallbackUri(communityUrl);
	}

	private Uri getCommunityUrl() {
		return communityUrl;
	}

	private boolean isValidDomain(Uri domainUri) {
		return IxlerioAccountAuthenticator.findAccountByDomain(domainUri) != null;
	}

	private Account getAccount() {
		// Depends on setCommunityUrl having run first, since the lookup uses the current community
		// URL.
		return IxlerioAccountAuthenticator.findAccountByDomain(getCommunityUrl());
	}
	
	private String getAccountToken(Account account) {
		return IxlerioAccountAuthenticator.getRefreshToken(account);
	}

	private void authenticate() {
		Account account = getAccount();
		String accountToken = getAccountToken(account);
		// Saves the authorised session as a new or updated account and finishes with RESULT_OK.
		ResultTask onComplete = new ResultTask(){
			@Override
			public void run() {
				finishAuth(getSession().saveState());				
			}
		};
		ResultTask onError = new ResultTask(){
			@Override
			public void run() {
				// The saved account could not sign in: the login screen is shown instead.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLogin();
					}
				});
			}
		};
		getSession().startAuthorization(accountToken, onComplete, onError);
	}
	
	private void onSignInClicked() {
		startLoginWeb();
	}
	
	private void startLoginWeb() {
		final Intent intent = new Intent(this, LoginWebActivity.class);
        startActivityForResult(intent, ON_SIGN_IN);
        if (FeatureFlags.isFeatureEnabled("FEATURE_LOGIN_ANIMATION")) {
		    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}
	
	private void finishAuth(Bundle result) {
		saveAccount(result);
		saveSessionBundle(result);
		// communityName can still be null here, as on the saved-account path where only the URL is
		// set, and is then stored as null.
		saveCommunity(communityName, getCommunityUrl().toString());
		finishWithResult(RESULT_OK);
	}
	
	private void saveAccount(Bundle result) {
		Account account = getAccount();
		// A missing account is created from the full session bundle; an existing one only gets its
		// refresh token replaced, read from the bundle under the authenticator's token key.
		if (account == null)
			IxlerioAccountAuthenticator.createAccount(result, getCommunityUrl(), communityName);
		else if (result != null)
			IxlerioAccountAuthenticator.setRefreshToken(account, result.getString(IxlerioAccountAuthenticator.getTokenKey()));
	}
	
	private void saveSessionBundle(Bundle result) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();
		Uri key = getCommunityUrl();
		// Each entry is stored as a string under the community URL, an underscore and its key;
		// with URL U, refresh_token is saved as U_refresh_token.
		for(String k : result.keySet()) {
			editor.putString(key + "_" + k, result.get(k).toString());
		}
		// The OAuth config is loaded from the same bundle before the preferences are committed.
		getSession().restoreState(result);
		editor.commit();
	}
	
	private void finishWithResult(int result) {
		final Intent authResult = getIntent();
		// AccountAuthenticatorActivity hands this bundle to the waiting account manager response
		// when finish runs.
		setAccountAuthenticatorResult(authResult.getExtras());
		setResult(result);
		finish();
	}
}
