package com.vmware.ixlerio.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.account.BaseWebActivity;

public class LoginWebActivity extends BaseWebActivity {

    /**
     * Set after the first finished page so that later page loads do not raise the keyboard again.
     */
    private boolean keyboardShown = false;

    @Override
    protected void initViews() {
        View customActionBarView = layoutInflater.inflate(
            R.layout.actionbar_login_web, null);
        
        f().a(customActionBarView);
        
        backButton = (ImageButton) customActionBarView
            .findViewById(R.id.loginWebActionBarBackButton);
        
        headerText = (TextView) customActionBarView.findViewById(R.id.header_text);
        headerText.setText(R.string.login);
        
        setContentView(R.layout.activity_login_web);
        webView = (WebView) findViewById(R.id.loginWebView);
        // Installs the keyboard-aware client once the web view exists.
        setupWebViewClient();
    }

    @Override
    protected void setupWebViewClient() {
        webView.setWebViewClient(new KeyboardWebViewClient());
    }
    
    @Override
    protected boolean shouldAbort(Uri uri) {
        return false;
    }

    @Override
    protected String getUrl() {
        String url = SessionManager.getInstance().getOauthConfig().getLoginUri().toString();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String communityDomain = preferences.getString("currentCommunityUrl", null);
        if (communityDomain!=null) {
            if (communityDomain.contains("https://"))
                communityDomain = communityDomain.substring(8);
            // Appended with &, so the login URI must already carry a query; the domain is not
            // URL-encoded.
            url += "&default_domain=" + communityDomain;
        }
            
        return url;
    }

    /**
     * Package-private entry used by the authenticator activity for verified deep links; it does
     * the same work as a finished login page.
     */
    static void handleDeepLink(Uri deepLinkUri) {        
        handleCallbackUri(deepLinkUri);
    }
    
	private static void handleCallbackUri(Uri url){
       String tenant = SessionManager.getInstance().getOauthConfig().extractTenant(url);
       String communityDomain = url.getQueryParameter( "community_domain" );
       if( communityDomain != null) {
           communityDomain = "https://" + communityDomain;
           SessionManager.getInstance().getOauthConfig().setCallbackUri( Uri.parse( communityDomain ));
       }
       // Runs whether or not the URI named a community.
       SessionManager.getInstance().getOauthConfig().getStoredToken(tenant);	    
	}
    
    @Override
    protected void onCompleted(Uri url) {
        handleCallbackUri(url);
    }

    @Override
    protected boolean isDone(Uri uri) {
        return SessionManager.getInstance().getOauthConfig().isTrustedUri(uri);
    }

    @Override
    protected void finishWithResult(Uri uri) {
        // Without community_domain the result is RESULT_OK with no extras, and the authenticator
        // falls back to its start-up domain.
        String communityDomain = uri.getQueryParameter( "community_domain" );
        if( communityDomain != null) {
            String communityAddr = "https://" + communityDomain;
            Uri callbackUri = Uri.parse( communityAddr );
            Intent result = new Intent();
            result.putExtra("API_VERIFIED_DOMAIN_NAME", communityDomain );
            result.putExtra("API_VERIFIED_DOMAIN", callbackUri.toString() );
            setResult(RESULT_OK, result);
        } else {
            setResult( RESULT_OK );
        }
        finish();
    }
    
    public void showSoftKeyboard(View view) {
        // SHOW_IMPLICIT is requested only when the view already has focus; otherwise nothing
        // happens.
        if (view.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        if (FeatureFlags.isFeatureEnabled("FEATURE_LOGIN_ANIMATION")) {
    	    // Called after super, which finishes the activity, so this transition replaces the
    	    // default closing animation.
    	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    protected class KeyboardWebViewClient extends PageWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!keyboardShown) {
                showSoftKeyboard(view);
                keyboardShown = true;
            }
        }
    }
}
