/*
 * Loads the privacy policy web page into a WebView under the shared toolbar, attaching the layout
 * through the navigation base when social chat is active and directly otherwise.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

/**
 * <p/>
 * <h1>PrivacyActivity</h1>
 * <p/>
 * Activity for privacy contents
 */
public class PrivacyActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_privacy);
        } else {
            setContentView(R.layout.activity_privacy);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        WebView wsv = (WebView) findViewById(R.id.privacyWebView);
        // Links followed inside the page load in this same WebView rather than being handed to
        // another app.
        wsv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        wsv.loadUrl("http://www.vendor.example/privacy.html");
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

}
