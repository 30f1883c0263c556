/*
 * Shows one group's content. onCreate reads the selected group id from the launching Intent and
 * passes it to a newly added GroupFragment. It then looks the group up in CacheManager's map and,
 * if found, passes the group's name to f().a. When social chat is active it also starts
 * SocialChatGroupActivity with the same id and calls finish(). onCreateOptionsMenu hides compose
 * for archived groups. Compose, search and recent-chat taps open their activities, and only
 * compose carries the group id.
 */
package com.vmware.socialcast.ui.group.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.group.members.GroupFragment;
import com.vmware.socialcast.ui.messenger.activities.ConversationListActivity;
import com.vmware.socialcast.ui.search.activities.SearchActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

/**
 * Hosts GroupFragment
 */
public class GroupActivity extends NavigationBaseActivity {

    /**
     * Menu items are assigned only in onCreateOptionsMenu and are null before it runs.
     */
    private MenuItem composeItem;
    private MenuItem searchItem;
    private MenuItem recentChatItem;
    /**
     * A fresh instance replaces this reference each time addGroupFragment runs.
     */
    private GroupFragment groupFragment;
    /**
     * Read from the UI_PARAMS_SELECTED_GROUP_ID extra and forwarded to the fragment, the
     * social-chat activity and the composer.
     */
    private String groupId;
    /**
     * Assigned only in onCreate, and null when the id is not in CacheManager's group map at that
     * moment.
     */
    private Group2 group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is absent, and that null is passed on
        // unchanged to the arguments and lookups below.
        groupId = getIntent().getStringExtra("UI_PARAMS_SELECTED_GROUP_ID");
        Bundle arguments = new Bundle();
        // The fragment receives the id under the same key the Intent used.
        arguments.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);

        if (UserStatus.isSocialChatActive()) {
            final Intent intent =
                new Intent(this, SocialChatGroupActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
            startActivity(intent);
            finish();
        }
        // Either branch installs activity_common_layout; only the installing call differs.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_common_layout);
        } else {
            setContentView(R.layout.activity_common_layout);
        }

        // The toolbar lookup comes after the layout is installed, because findViewById needs the
        // content in place.
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);
        setupHomeButton();
        // The fragment is added before the cache lookup, so it is created whether or not the group
        // is cached.
        addGroupFragment(arguments);
        group =
            (Group2) (CacheManager.getInstance().getGroupsById().get(groupId));
        // composeItem is set only in onCreateOptionsMenu, so the null check skips the hide if the
        // menu isn't built yet. onCreateOptionsMenu repeats the archived test for that case.
        if (group != null) {
            f().a(group.getName());
            if (composeItem != null
                && Group2.GroupState.ARCHIVED.equals(group.getVisibility())) {
                composeItem.setVisible(false);
            }
        }
        // On a cache miss the id goes to SessionManager's i(). Nothing here assigns group
        // afterwards, so onCreateOptionsMenu sees null and leaves compose visible.
        if (group == null) {
            SessionManager.getInstance().i(groupId);
        }
    }

    private void addGroupFragment(Bundle intent) {
        FragmentTransaction transaction = e().a();
        groupFragment = new GroupFragment();
        // The parameter holds the Bundle built in onCreate with the group id, and that Bundle
        // becomes the fragment's arguments.
        groupFragment.setArguments(intent);
        transaction.b(R.id.content, groupFragment);
        transaction.b();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group, menu);
        // Capturing these items lets the checks below, and the one in onCreate, change them.
        composeItem = menu.findItem(R.id.action_group_compose);
        recentChatItem = menu.findItem(R.id.action_group_recent_chat);
        // A group whose getVisibility() equals ARCHIVED gets no compose action.
        if (group != null
            && Group2.GroupState.ARCHIVED.equals(group.getVisibility())) {
            composeItem.setVisible(false);
        }
        // The variable holds the current account's GroupFlags. Recent chat is disabled and hidden
        // only when that object exists and isPrivate() returns false, so a null account leaves the
        // item shown.
        GroupFlags isPrivate =
            CacheManager.getInstance().getCurrentAccount();
        if (isPrivate != null && !isPrivate.isPrivate()) {
            recentChatItem.setEnabled(false);
            recentChatItem.setVisible(false);
        }
        searchItem = menu.findItem(R.id.action_group_search);

        // The placeholder and search items are hidden every time the menu is built.
        MenuItem placeHolder = menu.findItem(R.id.action_group_placeholder);
        placeHolder.setVisible(false);
        searchItem.setVisible(false);
        // Outside social chat, the compose and recent-chat icons are replaced with the actionbar
        // drawables. With social chat active, the menu resource's icons stay.
        if (!UserStatus.isSocialChatActive()) {
            composeItem.setIcon(R.drawable.actionbar_compose);
            recentChatItem.setIcon(R.drawable.actionbar_chat);
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are handled here only when handleDrawerMenuItem(item) returns false; unmatched ids go to the
        // superclass, everything else returns true.
        if (!handleDrawerMenuItem(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home closes this activity.
                    finish();
                    break;
                case R.id.action_group_search: {
                    openSearch();
                    break;
                }
                case R.id.action_group_compose: {
                    openComposer();
                    break;
                }
                case R.id.action_group_recent_chat: {
                    openRecentChats();
                    break;
                }
                default: {
                    return super.onOptionsItemSelected(item);
                }
            }
        }
        return true;
    }

    @Override
    protected void initDrawerContent() {
        // Drawer setup here only styles the toolbar through appComponent.
        appComponent.styleToolbar(toolbar);
    }

    protected void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Only the search intent sets FLAG_ACTIVITY_NEW_TASK; the composer and chat-list intents
        // carry no flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openComposer() {
        Intent intent = new Intent(this, ComposerActivity.class);
        // The composer gets the group id under the same extra key this activity reads.
        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        startActivity(intent);
    }

    private void openRecentChats() {
        // No extras are passed to the chat list.
        startActivity(new Intent(this, ConversationListActivity.class));
    }

}
