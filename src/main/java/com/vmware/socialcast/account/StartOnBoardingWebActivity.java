/*
 * Onboarding web screen that loads the launching intent's data URI and ends once a page reaches
 * activation completion or a URI the OAuth config trusts. Only the activation case records a
 * result URI, rewritten by the OAuth config, which finishWithResult returns with RESULT_OK; a
 * trusted URI without it finishes with RESULT_CANCELED.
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

public class StartOnBoardingWebActivity extends BaseWebActivity {

    /**
     * Stays null until the activation-complete page is seen; finishWithResult reads it to pick the
     * result code.
     */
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
        final boolean isDone;

        // Activation finished: keep the rewritten URI to hand back as the result
        if (redirectUrl.toString().contains("/activation/complete")) {
            resultUri = SessionManager.getInstance().getOauthConfig().rewriteUri(redirectUrl);
            isDone = true;
        } else {
            // Other trusted URIs end the flow without setting resultUri, so the screen finishes as
            // cancelled.
            isDone = SessionManager.getInstance().getOauthConfig().isTrustedUri(redirectUrl);
        }
        return isDone;
    }

    @Override
    protected void onCompleted(Uri redirectUri) {

    }

    @Override
    protected void finishWithResult(Uri redirectUri) {
        if (resultUri == null) {
            setResult(RESULT_CANCELED);
        } else {
            final Intent result = new Intent();
            result.setData(resultUri);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    protected String getUrl() {
        // The intent must carry a data URI; a missing one makes this throw when the base onCreate
        // loads the page.
        return getIntent().getData().toString();
    }
}
