/*
 * Builds a two-page tabbed ViewPager for making a group: a CreateGroupFragment and a
 * GroupJoinFragment. Each page is told whether the group is private and given a title string.
 * onCreate reads the privacy flag from the launching Intent, installs the layout and toolbar, and
 * picks title strings. It then builds the pager before binding the TabLayout to it. A page-change
 * listener subclass hides the keyboard each time its b(int) override runs.
 */
package com.vmware.socialcast.ui.group.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.members.BaseGroupFragment;
import com.vmware.socialcast.ui.group.members.CreateGroupFragment;
import com.vmware.socialcast.ui.group.members.GroupJoinFragment;
import com.vmware.socialcast.ui.group.supportClasses.GroupPagerAdapter;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupCreationActivity extends NavigationBaseActivity {

    /**
     * Read once from UI_CREATE_GROUP_TYPE_PRIVATE, defaulting to false, and copied into both
     * fragments' arguments.
     */
    private boolean isPrivate;
    private GroupPagerAdapter pagerAdapter;
    private ViewPager pager;
    private CreateGroupFragment createFragment;
    private GroupJoinFragment joinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPrivate =
                getIntent().getBooleanExtra("UI_CREATE_GROUP_TYPE_PRIVATE", false);
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_group_creation);
        } else {
            setContentView(R.layout.activity_group_creation);
        }
        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        // setElevation exists only from Lollipop (API 21), hence the version check; older devices
        // keep the toolbar's default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        setSupportActionBar(toolbar);
        // The group strings are passed first. When the community isn't restricted, a second call
        // with the matching space string follows, so the space string is the last one passed.
        if (isPrivate)
            f().a(R.string.group_private);
        else
            f().a(R.string.group_public);
        if (!UserStatus.isCurrentCommunityRestricted()) {
            if (isPrivate) {
                f().a(R.string.space_private);
            } else {
                f().a(R.string.space_public);
            }
        }

        pager = (ViewPager) findViewById(R.id.groupCreationPager);
        // setupPager must run before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter already set on the pager.
        setupPager();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.groupCreationPagerHeader);
        tabLayout.setupWithViewPager(pager);
        pager.a(new OnTabChangeListener(tabLayout, pagerAdapter));
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    private void setupPager() {

        // Fragments are added with create first and join second, and the list reaches
        // GroupPagerAdapter in that order.
        List<BaseGroupFragment> fragments = new ArrayList<>();

        createFragment = new CreateGroupFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("UI_CREATE_GROUP_TYPE_PRIVATE", isPrivate);
        // The create page's title comes from R.string.new_message, and the join page's from
        // group_join_existing.
        arguments.putString("UI_GROUP_CREATION_FRAGMENT_TITLE", getResources().getString(R.string.new_message));
        createFragment.setArguments(arguments);
        fragments.add(createFragment);

        joinFragment = new GroupJoinFragment();
        Bundle arguments2 = new Bundle();
        arguments2.putBoolean("UI_CREATE_GROUP_TYPE_PRIVATE", isPrivate);
        arguments2.putString("UI_GROUP_CREATION_FRAGMENT_TITLE", getResources().getString(R.string.group_join_existing));
        joinFragment.setArguments(arguments2);
        fragments.add(joinFragment);

        FragmentManager fm = e();

        pagerAdapter = new GroupPagerAdapter(fm, fragments);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled here, and only when handleDrawerMenuItem returns false; any other
        // id goes to the superclass.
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

    /**
     * Declared static so it holds no reference to the activity; it reaches the TabLayout through a
     * WeakReference.
     */
    private static class OnTabChangeListener extends TabLayout.TabLayoutOnPageChangeListener {

        /**
         * A weak reference does not keep the TabLayout alive, so get() can return null once the
         * layout is collected.
         */
        private final WeakReference<TabLayout> layoutRef;

        public OnTabChangeListener(TabLayout tabLayout, GroupPagerAdapter adapter) {
            super(tabLayout);
            layoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void b(int position) {
            // The superclass handling runs first, then the keyboard is hidden.
            super.b(position);
            TabLayout tabLayout = layoutRef.get();
            if (tabLayout != null) {
                // The cast assumes the TabLayout's context is an Activity; a wrapped context would
                // throw ClassCastException.
                KeyboardUtils.hideKeyboard((Activity) tabLayout.getContext());
            }
        }
    }
}
