/*
 * Lets the user choose users to add as members, by hosting an AddMembersFragment that includes
 * external users when the "ShowExternalUsers" flag is set. Once the fragment exists, each id in
 * the "USER_IDS" extra is looked up in CacheManager and added to the fragment's selected-user
 * list, so those users start out selected. Menu handling follows the other group screens: drawer
 * first, then up finishes, then everything else goes to the superclass.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.AddMembersFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;

public class SelectUsersActivity extends NavigationBaseActivity {

    /**
     * Holds only the user added most recently during preselection; each loop pass overwrites it.
     */
    private User2 selectedUser;
    private AddMembersFragment usersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_common_layout);
        } else {
            setContentView(R.layout.activity_common_layout);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);

        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().a(R.string.action_add_members);

        if (savedInstanceState == null) {
            boolean showExternal = getIntent().getBooleanExtra("ShowExternalUsers", false);
            usersFragment = AddMembersFragment.newInstance(showExternal);
            getSupportFragmentManager().a().a(R.id.content, usersFragment).b();
        } else {
            // The restored fragment starts with an empty selection.
            usersFragment = (AddMembersFragment) getSupportFragmentManager().a(R.id.content);
        }

        // Must run after the fragment is created, since preselection writes into that fragment's
        // selected-user list.
        preselectUsers();
    }

    // Preselects the users whose ids were passed in the intent
    private void preselectUsers() {
        // A missing extra leaves the fragment's selection as it is; ids are added in the order the
        // intent lists them.
        ArrayList<String> userIds = getIntent().getStringArrayListExtra("USER_IDS");

        if (userIds != null){
            for (String userId : userIds) {
                selectedUser = (User2) CacheManager.getInstance().getUsersById().get(userId);
                usersFragment.getSelectedUsers().add(selectedUser);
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
