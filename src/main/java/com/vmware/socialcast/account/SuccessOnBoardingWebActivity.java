/*
 * Web screen shown after onboarding that loads the launching intent's data URI and waits for a URI
 * the OAuth config trusts. At that point onCompleted extracts the tenant, points the callback URI
 * at the redirect's community_domain when present, asks for the tenant's stored token, and, when a
 * tenant exists, resends the redirect as an ACTION_VIEW intent and finishes. finishWithResult does
 * nothing, so without a tenant the activity stays open on the stopped page.
 */
package com.vmware.socialcast.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.network.SessionManager;

public class SuccessOnBoardingWebActivity extends BaseWebActivity {

    private Uri resultUri = null;

    @Override
    protected void initViews() {
        View v = layoutInflater.inflate(R.layout.actionbar_login_web, null);
        f().a(v);
        backButton = (ImageButton)v.findViewById(R.id.loginWebActionBarBackButton);
        headerText = (TextView) v.findViewById(R.id.header_text);
        headerText.setText(R.string.on_boarding);
        setContentView(R.layout.activity_login_web);
        webView = (WebView) findViewById(R.id.loginWebView);
    }

    @Override
    protected boolean shouldAbort(Uri redirectUrl) {
        return false;
    }

    @Override
    protected boolean isDone(Uri redirectUrl) {
        return SessionManager.getInstance().getOauthConfig().isTrustedUri(redirectUrl);
    }

    @Override
    protected void onCompleted(Uri redirectUri) {
        // tenant may come back null or empty; the checks below handle both.
        String tenant = SessionManager.getInstance().getOauthConfig().extractTenant(redirectUri);
        // The code is exchanged at the community it names, as LoginWebActivity does.
        if (redirectUri.getQueryParameter("community_domain") != null)
            SessionManager.getInstance().getOauthConfig().setCallbackUri(Uri.parse("https://" + redirectUri.getQueryParameter("community_domain")));
        // Runs after the callback URI update above, and even when no tenant was found.
        SessionManager.getInstance().getOauthConfig().getStoredToken(tenant);
        // For example a tenant of "acme" opens the redirect in another activity and closes this
        // one, while "" or null leaves the screen as it is.
        if (tenant != null && !tenant.isEmpty()) {
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, redirectUri);
            startActivity(shareIntent);
            finish();
        }
    }

    @Override
    protected void finishWithResult(Uri redirectUri) {

    }

    @Override
    protected String getUrl() {
        return getIntent().getData().toString();
    }
}
