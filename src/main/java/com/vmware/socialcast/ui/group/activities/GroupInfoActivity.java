/*
 * Shows a group's info screen. It installs the shared layout and toolbar, adds a home button and
 * sets the about title. When e().a(R.id.content) returns null, it adds a GroupInfoFragment built
 * from the UI_PARAMS_SELECTED_GROUP_ID extra. Home finishes the activity unless the drawer handles
 * the item first.
 */
package com.vmware.socialcast.ui.group.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.GroupInfoFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class GroupInfoActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()){
            inflateContent(R.layout.activity_common_layout);
        } else{
            setContentView(R.layout.activity_common_layout);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setTitle(R.string.about);

        // Creation and adding happen only when this returns null; otherwise nothing is added.
        if (e().a(R.id.content) == null) {
            Fragment groupInfoFragment =
                GroupInfoFragment.newInstance(getIntent().getStringExtra("UI_PARAMS_SELECTED_GROUP_ID"));

            e().a().a(R.id.content, groupInfoFragment)
                .b();

        }
    }

    @Override
    protected void initDrawerContent() {
        // Drawer setup here only styles the toolbar.
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is matched only when handleDrawerMenuItem returns false; any other id goes to the
        // superclass.
        if (!handleDrawerMenuItem(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }
}
