/*
 * Hosts the notification settings fragment under the shared toolbar, attaching the layout through
 * the navigation base when social chat is active and directly otherwise.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.user.profile.NotificationSettingsFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

/**
 * <p/>
 * <h1>NotificationSettingsActivity</h1>
 * Notification settings activity
 */
public class NotificationSettingsActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.notification_settings);
        } else {
            setContentView(R.layout.notification_settings);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the fragment the support FragmentManager restored instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, notificationSettingsFragment).commit();
        }
    }

    @Override
    protected void initDrawerContent() {
        // Overrides the drawer hook only to style the toolbar.
        appComponent.styleToolbar(toolbar);
    }
}
