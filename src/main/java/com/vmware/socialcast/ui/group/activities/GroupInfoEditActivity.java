/*
 * Hosts an EditGroupInfoFragment for the group id in the launching Intent. The fragment is added
 * only when e().a(R.id.content) returns null. Leaving through either home or back calls
 * dispatchReset() on the application's group manager.
 */
package com.vmware.socialcast.ui.group.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.EditGroupInfoFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class GroupInfoEditActivity extends NavigationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserStatus.isSocialChatActive()) {
          inflateContent(R.layout.activity_common_layout);
        } else {
          setContentView(R.layout.activity_common_layout);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setTitle(R.string.action_edit);

        // When this returns non-null, no second fragment is built or added.
        if (e().a(R.id.content) == null) {
            Fragment groupInfoFragment =
                EditGroupInfoFragment.newInstance(getIntent().getStringExtra("UI_PARAMS_SELECTED_GROUP_ID"));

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
        // When handleDrawerMenuItem(item) returns true, home handling below is skipped, including the group manager
        // call.
        if (handleDrawerMenuItem(item)) {
            return true;
        }
        switch (item.getItemId()) {
            // On home, dispatchReset runs before finish().
            case android.R.id.home:
                ((SocialcastApplication) getApplication()).getGroupManager().dispatchReset();
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back calls the superclass before the reset, the reverse of the order the home path uses.
        super.onBackPressed();
        ((SocialcastApplication) getApplication()).getGroupManager().dispatchReset();
    }
}
