/*
 * Shows the members of one group in a paged, pull-to-refresh list and opens a member's profile
 * when a row is tapped. onCreate finds the group in CacheManager by the id in the intent, builds
 * the list and requests page 1. Reaching the end of the list requests the next page, and pulling
 * to refresh requests page 1 again, both through loadMembers. Each request's success or failure
 * callback moves onto the UI thread and ends in showLoadedMembers or showLoadError. Both of these
 * hide the spinner, show the list, reset the scroll listener and drop the loading footer.
 */
package com.vmware.ixlerio.ui.group.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.ixlerio.succubus.addons.adapters.PullToRefreshListView;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.common.list.CommonListView;
import com.vmware.socialcast.ui.group.supportClasses.GroupMemberAdapter;
import com.vmware.socialcast.ui.stream.supportClasses.EndlessScrollListener;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberActivity extends NavigationBaseActivity {

    /**
     * Group record from the cache: its id selects whose members are fetched, its count limits
     * paging and sets the action bar text, and its tags go to the adapter's setAdmins.
     */
    private Message group;
    /**
     * Every member loaded so far, across pages; null until the first successful load.
     */
    private List<User> members;
    private CommonListView memberListView;
    private GroupMemberAdapter memberAdapter;
    /**
     * Loading row inflated once by loadFooter, and attached to the list only while a further page
     * is being fetched.
     */
    private LinearLayout footerView;
    /**
     * Spinner that stays visible until the first load ends, whether it succeeds or fails.
     */
    private ProgressBar loadingView;
    /**
     * One-based page index. Setting it to 1 before a load makes showLoadedMembers start a new member list
     * instead of appending.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null and the group must already be in the cache, because later
        // lines dereference group without a check.
        String selectedGroupId = getIntent().getExtras().getString("UI_PARAMS_SELECTED_GROUP_ID");
        group = (Message) CacheManager.getInstance().getGroupsById().get(selectedGroupId);

        // When social chat is active the layout goes to inflateContent; otherwise it becomes the
        // whole content view.
        if (UserStatus.isSocialChatActive()) {
            inflateContent(R.layout.activity_group_member);
        } else {
            setContentView(R.layout.activity_group_member);
        }

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        setSupportActionBar(toolbar);

        setupHomeButton();

        // A count of zero uses the plain string; otherwise the count both picks the plural form
        // and fills its placeholder, so 12 formats 12 into the matching form.
        if (group.getCount() == 0) {
            getSupportActionBar().a(R.string.group_members);
        } else {
            getSupportActionBar().a(getResources().getQuantityString(R.plurals.label_group_members, group.getCount(),
                group.getCount()));
        }

        // The footer has to exist before the scroll listener can attach it.
        loadFooter(this);

        loadingView = (ProgressBar) findViewById(R.id.groupMemberLoadingView);
        memberListView = (CommonListView) findViewById(R.id.groupMemberListView);
        // Kept invisible behind the spinner until the first page or its failure is handled.
        memberListView.setVisibility(View.INVISIBLE);
        memberListView.setOnScrollListener(scrollListener);
        memberListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page 1 so the loaded list is replaced rather than
                // extended.
                pageNumber = 1;
                loadMembers(pageNumber);
            }
        });

        pageNumber = 1;
        loadMembers(pageNumber);

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                User user = memberAdapter.getMember(position);
                Intent intent = new Intent(GroupMemberActivity.this, UserProfileActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());

                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDrawerContent() {
        appComponent.styleToolbar(toolbar);
    }

    // Listener for endless scrolling
    private final EndlessScrollListener scrollListener = new EndlessScrollListener() {

        @Override
        public void onEndReached() {
            // More is requested only while fewer rows are listed than the group's member count.
            // The page follows from the row count with 10 per page, matching loadMembers: 20 rows
            // give 20 / 10 + 1 = 3, and integer division gives 25 rows page 3 as well.
            if (memberListView.getCount() < group.getCount()) {
                memberListView.addFooterView(footerView);
                pageNumber = (memberListView.getCount() / 10) + 1;
                loadMembers(pageNumber);
            }
        }
    };

    /**
     * Inflating with a null root and attachToRoot false returns a detached view that addFooterView
     * can take.
     */
    private void loadFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.view_stream_footer, null, false);
    }

    /**
     * Requests one page of 10 members through the session's OAuth config. Both callbacks touch
     * views, so each posts its work to the UI thread and passes on the ResultTask's message field:
     * the success callback to showLoadedMembers, the failure callback to showLoadError.
     */
    private void loadMembers(final int page) {
        SessionManager.getInstance().getOauthConfig().fetchGroupMembers(group.getId(), page, 10,
            new ResultTask() {

                @Override
                public void run() {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoadedMembers(message);
                        }
                    });
                }
            }, new ResultTask() {

                @Override
                public void run() {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showLoadError(message);
                        }
                    });
                }
            });
    }

    private void showLoadedMembers(final String message) {
        // The scroll position is taken before the adapter is replaced so it can be restored
        // afterwards; with no visible child the offset is 0.
        int index = memberListView.getFirstVisiblePosition();
        View v = memberListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        List<User> loaded = new ArrayList<User>();
        try {
            JSONObject memberJSON = new JSONObject(message);
            // A missing or non-array "users" key gives an empty page rather than an error. Any
            // JSONException, including an unparsable body, goes to showLoadError and leaves
            // members unchanged.
            JSONArray messages = memberJSON.optJSONArray("users");

            for (int i = 0; messages != null && i < messages.length(); i++) {
                User user = UserParser.parseUser(messages.getString(i));

                loaded.add(user);
            }
        } catch (JSONException e) {
            showLoadError(message);
            return;
        }

        if (pageNumber == 1) {
            members = new ArrayList<User>();
        }
        members.addAll(loaded);

        // A new adapter is set on every load, which moves the list back to the top; the block
        // below undoes that.
        memberAdapter = new GroupMemberAdapter(this, members);
        memberAdapter.setAdmins(group.getTags());
        memberListView.setAdapter(memberAdapter);

        // Restores only when the list was not already at its very top, that is, when the first
        // visible index and its offset are not both 0.
        if (index != 0 || top != 0) {
            memberListView.setSelectionFromTop(index, top);
        }
        loadingView.setVisibility(View.GONE);
        memberListView.setVisibility(View.VISIBLE);
        scrollListener.reset();

        // Removes the footer only if one is attached, since onEndReached adds it only when it
        // requests a page.
        if (memberListView.getFooterViewsCount() > 0) {
            memberListView.removeFooterView(footerView);
        }
    }

    /**
     * Ends the load like showLoadedMembers does, but keeps the members already loaded. The message is not
     * used.
     */
    private void showLoadError(String message) {
        loadingView.setVisibility(View.GONE);
        memberListView.setVisibility(View.VISIBLE);
        scrollListener.reset();

        if (memberListView.getFooterViewsCount() > 0) {
            memberListView.removeFooterView(footerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Drawer items are handled first; the home button finishes the screen and counts as
        // handled, and any other item takes the superclass result.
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
