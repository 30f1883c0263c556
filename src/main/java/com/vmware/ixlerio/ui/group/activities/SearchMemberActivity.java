/*
 * Hosts a SearchMembersFragment for the group whose id comes in the "GroupId" extra, under a
 * toolbar with its elevation set to 0 on API 21 and later. The up button finishes the activity;
 * other menu items go first to the drawer handler and then to the superclass.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.SearchMembersFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class SearchMemberActivity extends NavigationBaseActivity {

    private SearchMembersFragment memberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_common_layout);
        } else {
            setContentView(R.layout.activity_common_layout);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);

        // setElevation exists only from API 21, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().a(R.string.group_search_members);

        // The fragment is created only on a fresh start; after recreation from saved state
        // memberFragment stays null and the fragment manager restores the earlier fragment.
        if (savedInstanceState == null) {
            memberFragment = SearchMembersFragment.newInstance(getIntent().getStringExtra("GroupId"));
            getSupportFragmentManager().a().a(R.id.content, memberFragment).b();
        }
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
