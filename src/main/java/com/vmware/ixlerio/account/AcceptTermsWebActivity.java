/*
 * Shows a terms page in a web view, starting at the session's OAuth redirect URI, inside the
 * shared login web layout with an action bar titled from the accept-terms string. A page counts as
 * done once its URI is one the OAuth config trusts. The tenant is then taken from that URI and the
 * stored token for it is looked up. The screen reports success only if the OAuth config then holds
 * a non-empty access token.
 */
package com.vmware.ixlerio.account;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.account.BaseWebActivity;

public class AcceptTermsWebActivity extends BaseWebActivity {

    @Override
    protected void initViews() {
        View customActionBarView = layoutInflater.inflate(
            R.layout.actionbar_login_web, null);
        
        f().a(customActionBarView);
        
        backButton = (ImageButton) customActionBarView
            .findViewById(R.id.loginWebActionBarBackButton);
        
        headerText = (TextView) customActionBarView.findViewById(R.id.header_text);
        headerText.setText(R.string.accept_terms);
        
        setContentView(R.layout.activity_login_web);
        webView = (WebView) findViewById(R.id.loginWebView);
    }
    
    @Override
    protected boolean shouldAbort(Uri uri) {
        // No URI aborts this flow, so only isDone can end it.
        return false;
    }

    @Override
    protected String getUrl() {
        return SessionManager.getInstance().getOauthConfig().getRedirectUri().toString();
    }
    
    @Override
    protected void onCompleted(Uri url) {
        String tenant = SessionManager.getInstance().getOauthConfig().extractTenant(url);
        SessionManager.getInstance().getOauthConfig().getStoredToken(tenant);
    }

    @Override
    protected boolean isDone(Uri uri) {
        return SessionManager.getInstance().getOauthConfig().isTrustedUri(uri);
    }

    @Override
    protected void finishWithResult(Uri uri) {
        // A null token and an empty token both give RESULT_CANCELED, so the caller treats an unset
        // token like a failed step.
        if (SessionManager.getInstance().getOauthConfig().getAccessToken() != null
                && !SessionManager.getInstance().getOauthConfig().getAccessToken().isEmpty()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
