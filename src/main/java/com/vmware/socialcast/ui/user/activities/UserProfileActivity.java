package com.vmware.socialcast.ui.user.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.user.profile.UserProfileFragment;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.StringUtils;

import java.util.List;
import java.util.Map;

public class UserProfileActivity extends NavigationBaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String userId = null;
        if (intent.getDataString() == null || intent.getDataString().indexOf("ixlerio://") == -1) {
            // A community link (/users/{id}-{slug}) names the user by id; otherwise the id is an extra.
            userId = intent.getData() != null ? StringUtils.extractUserId(intent.getDataString()) : intent.getExtras().getString("UI_PARAMS_SELECTED_USER_ID");
        } else {
            List<String> usernameTokens = intent.getData().getPathSegments();
            // The last path segment is trimmed and loses its first character, so " xabc" is
            // matched as "abc".
            String username = usernameTokens.get(usernameTokens.size() - 1).trim().substring(1);
            // If no cached user has that username, userId stays null and the fragment is given a
            // null id.
            for (Map.Entry<String, User2> user : CacheManager.getInstance().getUsersById().entrySet()) {
                Log.w("myApp", user.getValue().getUsername());
                if (user.getValue().getUsername().equals(username)) {
                    userId = user.getKey();
                    break;
                }
            }
        }
        Bundle intentBundle = new Bundle();
        intentBundle.putString("UI_PARAMS_SELECTED_USER_ID", userId);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_common_layout);
        } else {
            setContentView(R.layout.activity_common_layout);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        if (findViewById(R.id.content) != null) {
            // When state was saved, no new fragment is made, so a second profile is not added to
            // the content container on recreation.
            if (savedInstanceState != null) {
                return;
            }
            UserProfileFragment fragment = new UserProfileFragment();
            fragment.setArguments(intentBundle);
            e().a().b(R.id.content, fragment).b();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing or empty id, or no fragment in the container, leaves the screen as it is, and
        // so does the same user id. A different id starts a fresh UserProfileActivity and closes
        // this one.
        final String userId = intent.getStringExtra("UI_PARAMS_SELECTED_USER_ID");
        UserProfileFragment fragment = (UserProfileFragment) e().a(R.id.content);
        if (fragment != null && !TextUtils.isEmpty(userId)) {
            if (!fragment.getUserId().equals(userId)) {
                Intent newIntent = new Intent(this, UserProfileActivity.class);
                newIntent.putExtra("UI_PARAMS_SELECTED_USER_ID", userId);
                startActivity(newIntent);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Drawer items are handled first; otherwise home closes the screen and other items go to
        // super.
        if (!handleDrawerMenuItem(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.finish();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }
}
