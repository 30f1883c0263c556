/*
 * Shows the bundled open-source license text from the app's assets in a WebView under the shared
 * toolbar, attaching the layout through the navigation base when social chat is active and
 * directly otherwise.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

/**
 * <p/>
 * <h1>LicenseActivity</h1>
 * <p/>
 * Activity for license contents
 */
public class LicenseActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches use the same layout; only the way it is attached differs.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_license);
        } else {
            setContentView(R.layout.activity_license);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        WebView wsv = (WebView) findViewById(R.id.licenseWebView);
        wsv.loadUrl("file:///android_asset/open_source_license.txt");
    }

    @Override
    protected void initDrawerContent() {
        // Overrides the drawer hook only to style the toolbar.
        appComponent.styleToolbar(toolbar);
    }
}
