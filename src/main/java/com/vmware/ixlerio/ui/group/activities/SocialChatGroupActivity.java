/*
 * Shows one group's chat screen: a GroupDetailFragment in R.id.socialChatFragment under a custom
 * toolbar whose title opens GroupInfoActivity for the group. onCreate copies the group id, the
 * presence value and the unread counts from the intent into the fragment's arguments. The
 * GroupView and SubtitleView callbacks then change the toolbar's title text, subtitle, title
 * drawables, carat and indicator, or finish the screen. A drawer-open flag from the intent is used
 * up on the first onPostResume.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.activities.GroupInfoActivity;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.GroupView;
import com.vmware.socialcast.ui.group.SubtitleView;
import com.vmware.socialcast.ui.group.members.GroupDetailFragment;
import com.vmware.socialcast.ui.utils.BadgeDrawables;
import com.vmware.socialcast.ui.utils.UserStatus;

public class SocialChatGroupActivity extends NavigationBaseActivity implements GroupView, SubtitleView {

    /**
     * Custom toolbar title: the setTitle overrides write here, and presence dots and badges are
     * drawn at its right end.
     */
    private TextView titleView2;
    private TextView subtitleView;
    /**
     * Shared by the title and the carat. It reads groupId when clicked, so the id assigned further
     * down onCreate is the one used.
     */
    private View.OnClickListener titleClickListener;

    private String groupId;
    /**
     * Stays -1 when the intent carries no presence; it is passed unchanged to the fragment.
     */
    private int presence = -1;

    private boolean openDrawerOnLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_socialchat_group);
        } else {
            setContentView(R.layout.activity_socialchat_group);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);

        titleClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SocialChatGroupActivity.this, GroupInfoActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
                startActivity(intent);
            }
        };

        titleView2 = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView2.setOnClickListener(titleClickListener);
        subtitleView = (TextView) toolbar.findViewById(R.id.toolbar_sub_title);

        Intent intent = getIntent();
        groupId = intent.getStringExtra("UI_PARAMS_SELECTED_GROUP_ID");
        presence = intent.getIntExtra("UI_PARAMS_PRESENCE", -1);
        // Goes through the override below, which ignores null, so a missing name leaves the
        // layout's title text in place.
        setTitle(intent.getStringExtra("UI_PARAMS_SELECTED_GROUP_NAME"));
        openDrawerOnLoad = intent.getBooleanExtra("OPEN_DRAWER_WHEN_STREAM_UI_LOADED", false);

        Bundle args = new Bundle();
        args.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        args.putInt("UI_PARAMS_PRESENCE", presence);
        UnreadCounts counts = new UnreadCounts();
        counts.readFromIntent(intent);
        counts.saveToBundle(args);

        Fragment fragment = new GroupDetailFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.socialChatFragment, fragment);
        fragmentTransaction.b();

        // The stream is opened only when an id was supplied; without one, only the fragment is set
        // up.
        if (groupId != null) {
            openGroupStream(groupId);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        setTitle(subtitle);
    }

    @Override
    public void showError(int string) {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(string);
    }

    @Override
    public void showTab(int tabIndex) {
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, tabIndex, 0);
    }

    @Override
    public void onRefresh() {
        // setCompoundDrawables uses the badge's existing bounds, so the badge built from the
        // external_group string must already have them set.
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        Drawable d = BadgeDrawables.createContributorBadge(getResources().getString(R.string.external_group));
        titleTextView.setCompoundDrawables(null, null, d, null);
    }

    @Override
    public void showEmpty() {
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        ImageView lockImageView = (ImageView) toolbar.findViewById(R.id.private_or_external_indicator);
        lockImageView.setVisibility(View.GONE);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void setLoading(boolean loading) {
        ImageView carat = (ImageView) toolbar.findViewById(R.id.carat);
        carat.setVisibility(View.VISIBLE);
        carat.setOnClickListener(titleClickListener);
    }

    @Override
    public void showProgress() {
        // Only for a cached group whose isHidden2 is true: the carat is hidden and the title loses
        // its click listener, so group info can't be opened from the toolbar. An uncached group
        // changes nothing.
        Message message = (Message) CacheManager.getInstance().getGroupsById().get(groupId);

        if (message != null && message.isHidden2()) {
            ImageView carat = (ImageView) toolbar.findViewById(R.id.carat);
            carat.setVisibility(View.GONE);
            titleView2.setOnClickListener(null);
        }
    }

    @Override
    public void setTitle2(String object) {
    }

    @Override
    public void showTitleAndSubtitle(String message, String streamType) {
        finish();

        Intent intent = new Intent(SocialChatGroupActivity.this, SocialChatGroupActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        startActivity(intent);
    }

    @Override
    public void clearList() {
        finish();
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

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    @Override
    public void setTitle(CharSequence title) {

        if (title != null) {
            titleView2.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The flag is cleared once used, so the drawer opens only on the first resume.
        if (openDrawerOnLoad) {
            openDrawerOnLoad = false;
            openDrawer();
        }
    }

    @Override
    public void selectTab(int tabIndex) {
        updatePresenceDot(tabIndex);
    }

    private void updatePresenceDot(int presence) {
        if (presence == 1) {
            applyPresenceDrawable(getResources().getDrawable(R.drawable.green_dot_shape));
        } else if (presence == 0) {
            applyPresenceDrawable(getResources().getDrawable(R.drawable.gray_dot_shape));
        } else {
            titleView2.setCompoundDrawables(null, null, null, null);
        }
    }

    private void applyPresenceDrawable(Drawable dot) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here: a 30 by
        // 30 pixel dot with 10 pixels of padding from the text.
        dot.setBounds(0, 0, 30, 30);
        titleView2.setCompoundDrawablePadding(10);
        titleView2.setCompoundDrawables(null, null, dot, null);
    }
}
