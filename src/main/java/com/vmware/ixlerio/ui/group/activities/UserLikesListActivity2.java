/*
 * Lists the users who liked one message by hosting a LikingUsersFragment for the id in the
 * "UI_PARAMS_SELECTED_MESSAGE_ID" extra. When the intent has no extras, only the layout is set up,
 * with no toolbar or fragment. Menu handling matches the other group screens.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.LikingUsersFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class UserLikesListActivity2 extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_users_who_liked);
        } else {
            setContentView(R.layout.activity_users_who_liked);
        }

        if (getIntent().getExtras() != null) {
            // A missing key gives a null messageId, which is passed to the fragment as it is.
            String messageId = getIntent().getExtras().getString("UI_PARAMS_SELECTED_MESSAGE_ID");
            toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
            setSupportActionBar(toolbar);

            setupHomeButton();

            if (getSupportFragmentManager().a(R.id.content) == null) {
                LikingUsersFragment messageFragment = LikingUsersFragment.newInstance(messageId);
                getSupportFragmentManager().a().a(R.id.content, messageFragment).b();
            }
        }
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen; items the drawer does not handle and that are not
        // home return the superclass result.
        boolean handled = true;

        if (!handleDrawerMenuItem(item)) {

            switch (item.getItemId()) {

                case android.R.id.home:
                    finish();
                    break;

                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }
}
