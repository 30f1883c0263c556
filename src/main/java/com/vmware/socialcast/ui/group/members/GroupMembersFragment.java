/*
 * Shows a paged list of one group's members and lets the user inspect, promote, demote, remove or
 * add them. On start the fragment registers on EventBus and enqueues FetchGroupMembersTask for the
 * current pageNumber. Results come back as GroupChatPage events that append users to
 * MembersAdapter, and EndlessScrollListener asks for further pages through onLoadMoreData. Member
 * actions start GroupDataService intents, and their outcomes arrive as GroupStateChangedEvent,
 * GroupRoleChangedEvent and MembersAddedEvent, which patch the cached Group2 object and the
 * adapter in place. The loadingInProgress flag is shared by loadMembers, the page handler, onStop
 * and onLoadMoreData to keep one fetch in flight.
 */
package com.vmware.socialcast.ui.group.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.group.groupresults.GroupChatPage;
import com.vmware.socialcast.ui.group.groupresults.GroupRoleChangedEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupStateChangedEvent;
import com.vmware.socialcast.ui.group.groupresults.MembersAddedEvent;
import com.vmware.ixlerio.ui.group.activities.SearchMemberActivity;
import com.vmware.ixlerio.ui.group.activities.SelectUsersActivity;
import com.vmware.socialcast.ui.group.list.AbstractRow;
import com.vmware.socialcast.ui.group.list.UserRowItem;
import com.vmware.socialcast.ui.group.renderers.MembersAdapter;
import com.vmware.socialcast.ui.group.task.FetchGroupMembersTask;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.messenger.conversation.OptionSheet;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GroupMembersFragment extends BaseGroupFragment implements EndlessScrollListener.LoadMoreListener {

    /**
     * Tag used for the debug log in onLoadMoreData.
     */
    public static String TAG = "GroupMembers";

    private RecyclerView membersList;
    private ProgressBar loadingBar;
    private MembersAdapter memberAdapter;
    private EndlessScrollListener scrollListener;
    private String groupId;
    /**
     * Taken from CacheManager in onCreateView, so it is the shared cached object, and the event
     * handlers below mutate it directly. It is null when the cache lacks groupId; loadMembers then
     * does nothing and canManageMembers returns false.
     */
    private Group2 group = null;
    /**
     * Set true when a fetch is enqueued. It is cleared by any GroupChatPage event, including ones
     * for other groups, and by onStop.
     */
    private boolean loadingInProgress;
    /**
     * Next page to request, starting at 1. It advances only after a full page of 20 users has been
     * added.
     */
    private int pageNumber = 1;

    private FloatingActionButton adminFab;
    private PopupWindow adminPopup;
    private FloatingActionButton memberSearchFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and carry the group id under this key, or groupId is
        // null and the cache lookup finds nothing.
        groupId = getArguments().getString("UI_PARAMS_SELECTED_GROUP_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group_members, container, false);

        membersList = (RecyclerView) view.findViewById(R.id.group_members_list);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        group = CacheManager.getInstance().getGroupsById().get(groupId);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        membersList.setLayoutManager(mLayoutManager);

        memberAdapter = new MembersAdapter(getActivity(), group,  new MemberClickHandler(), new MemberLongClickListener());
        // Stable ids let RecyclerView keep row views matched to members across the add, remove and
        // role updates below.
        memberAdapter.setHasStableIds(true);
        membersList.setAdapter(memberAdapter);

        scrollListener = new EndlessScrollListener(this);
        membersList.addOnScrollListener(scrollListener);

        adminFab = (FloatingActionButton) view.findViewById(R.id.action_admin_fab);
        memberSearchFab = (FloatingActionButton) view.findViewById(R.id.action_member_search_fab);

        // Managers get the admin FAB, whose popup also offers search. Everyone else gets only the
        // search FAB. onResume re-runs this choice when permissions change.
        if (canManageMembers()) {
            showAdminFab();
            memberSearchFab.setVisibility(View.GONE);
        }
        else {
            adminFab.setVisibility(View.GONE);
            memberSearchFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMemberSearch();
                }
            });
        }


        return view;
    }

    private class MemberClickHandler implements MembersAdapter.MemberClickListener {

        @Override
        public void onMemberClick(AbstractRow item) {
            // Assumes every clickable row is a UserRowItem; any other row type throws
            // ClassCastException.
            UserRowItem row = (UserRowItem) item;
            openUserProfile(row);
        }
    }

    private void openUserProfile(UserRowItem row) {
        User user = row.getUser();
        if (user != null) {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Passed to the adapter as its MemberFilter, so matches() serves as the long-press callback.
     * It opens the menu and always reports true.
     */
    private class MemberLongClickListener implements MembersAdapter.MemberFilter {
        @Override
        public boolean matches(AbstractRow item) {
            showMemberMenu(item);
            return true;
        }
    }

    /**
     * The sheet is shown first, and its options are then hidden or bound. Only "view profile" is
     * bound in every case. The remove and role options are configured only inside the permission
     * check below, so a user who fails it sees the options as the layout defines them, with no
     * click binding.
     */
    private void showMemberMenu(AbstractRow item) {
        final UserRowItem row = (UserRowItem) item;
        final User user = row.getUser();

        final OptionSheet popup = new OptionSheet(getActivity(), R.layout.user_longtap_menu_layout, null);
        popup.prepare(new OptionSheet.Listener() {
            @Override
            public void onOptionSelected(int optionId, Bundle params) {
                switch (optionId) {
                    case R.id.view_user_profile:
                        openUserProfile(row);
                        popup.dismiss();
                        break;
                    case R.id.make_member:
                        Intent changeRoleIntent = GroupDataService.createChangeRoleIntent(getActivity(), group.getId(), user.getId(), "member", user.getName());
                        getActivity().startService(changeRoleIntent);

                        popup.dismiss();
                        break;
                    case R.id.make_admin:
                        Intent changeRoleIntent2 = GroupDataService.createChangeRoleIntent(getActivity(), group.getId(), user.getId(), "admin", user.getName());
                        getActivity().startService(changeRoleIntent2);
                        popup.dismiss();
                        break;
                    case R.id.remove_from_group:
                        removeMember(user);
                        popup.dismiss();
                        break;

                    default:
                        Logger.warn("OldStyleChats", "invalid request from popup");
                        break;
                }
            }
        });

        popup.bindClick(R.id.view_user_profile);
        popup.setText(R.id.user_name, user.getName());
        popup.show();

        // Requires the current user to be a member, and excludes the case where the current user
        // is the group's only member and long-pressed themselves. Example: a sole member tapping
        // their own row gets only the profile option bound.
        if (GroupPermissions.isCurrentUserMember(group) && (!(GroupPermissions.isOnlyMemberCurrentUser(group) && GroupPermissions.isCurrentUser(user))) ) {

            if(group.isPublic()) {                                      // If the group is public, we can't remove any member.
                popup.setViewVisibility(R.id.remove_from_group, View.GONE);
            }
            else {
                popup.setViewVisibility(R.id.remove_from_group, View.VISIBLE);
                popup.bindClick(R.id.remove_from_group);
            }

            // When containsUserId holds for the tapped user, only "make member" is offered;
            // otherwise only "make admin". The same check is treated as isAdmin in the removal
            // handler.
            if (GroupPermissions.containsUserId(group, user.getId())) {

                popup.setViewVisibility(R.id.make_member, View.VISIBLE);
                popup.setViewVisibility(R.id.make_admin,  View.GONE);
            }
            else {
                popup.setViewVisibility(R.id.make_member, View.GONE);
                popup.setViewVisibility(R.id.make_admin,  View.VISIBLE);
            }

            // External contributors and public groups get neither role option, overriding the
            // choice above. The clicks are still bound, but on hidden views.
            if (            (User.Role.EXTERNAL_CONTRIBUTOR == user.getRole())      ||      // EXTERNAL user
                            (group.isPublic()) ) {                                          // This is a public group.

                popup.setViewVisibility(R.id.make_member, View.GONE);
                popup.setViewVisibility(R.id.make_admin, View.GONE);
            }
            popup.bindClick(R.id.make_member);
            popup.bindClick(R.id.make_admin);

        }

    }

    /**
     * Fire-and-forget: the service reports the outcome as a GroupStateChangedEvent handled below.
     */
    private void removeMember(User member) {
        Intent intent = GroupDataService.createRemoveMemberIntent(getActivity(), group.getId(), member.getId(), member.getName());
        getActivity().startService(intent);
    }

    /**
     * Rewrites the popup window's own layout params so the activity behind it is dimmed at 30%. It
     * is called after showAtLocation, when the popup's root view belongs to a window and carries
     * WindowManager.LayoutParams.
     */
    private void dimBackground(PopupWindow popup) {
        View container = popup.getContentView().getRootView();

        Context context = getActivity();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags = 0x40000000 | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Returns false when group is null or GroupPermissions reports it archived. Otherwise a pinned
     * group grants access, group.isArchived() defers to membership, and an unread group or
     * membership grants access. Example: not pinned, not archived, unread, current user not a
     * member: true.
     */
    private boolean canManageMembers() {
        boolean retVal = false;

        if ( (group != null) && (!GroupPermissions.isArchived(group)) ) {

            if(group.isPinned()) {
                retVal = true;
            }
            else if(group.isArchived()) {
                retVal = (GroupPermissions.isCurrentUserMember(group));
            }
            else if(group.isUnread() || GroupPermissions.isCurrentUserMember(group)) {
                retVal = true;
            }
        }

        return retVal;
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // Only page 1 is requested here, so a restart after a full first page keeps the already
        // loaded rows. Because onStop clears the flag, a restart while page 1 was pending requests
        // it again.
        if (pageNumber == 1 && !loadingInProgress) {
            loadMembers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on each resume because role events may have changed the cached group since
        // the view was built. This swaps between the admin FAB and the search FAB.
        if (canManageMembers() && adminFab.getVisibility() != View.VISIBLE) {             // Admin.  Show the FAB.
            showAdminFab();
        }
        else if(!canManageMembers() && adminFab.getVisibility() == View.VISIBLE) {
            adminFab.setVisibility(View.GONE);
            memberSearchFab.setVisibility(View.VISIBLE);
            memberSearchFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMemberSearch();
                }
            });
        }
    }

    /**
     * The click inflates a focusable, full-screen popup (-1 is MATCH_PARENT) anchored
     * bottom-right. Its three rows add members, search, or just close. The add row is hidden for
     * public groups.
     */
    private void showAdminFab() {
        adminFab.setVisibility(View.VISIBLE);
        adminFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.group_admin_fab_layout, null);
                adminPopup = new PopupWindow(layout, -1, -1, true);

                View container = adminPopup.getContentView().getRootView();
                adminPopup.showAtLocation(container, Gravity.BOTTOM | Gravity.RIGHT, 0, container.getHeight());

                RelativeLayout addMemberLayout = (RelativeLayout) layout.findViewById(R.id.add_member_fab_layout);

                if(group.isPublic()) {                                      // Public group.  Can't add members to a public group.
                    addMemberLayout.setVisibility(View.GONE);
                }

                addMemberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SelectUsersActivity.class);
                        // group.isDeleted() is passed as the "ShowExternalUsers" flag.
                        intent.putExtra("ShowExternalUsers", group.isDeleted());
                        // Started through the parent fragment with request code 201, so the result
                        // is delivered to the parent fragment's onActivityResult.
                        getParentFragment().startActivityForResult(intent, 201);
                        adminPopup.dismiss();
                    }
                });

                RelativeLayout searchMemberLayout = (RelativeLayout) layout.findViewById(R.id.search_member_fab_layout);
                searchMemberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMemberSearch();
                        adminPopup.dismiss();
                        adminFab.setVisibility(View.VISIBLE);
                    }
                });

                RelativeLayout closeMemberLayout = (RelativeLayout) layout.findViewById(R.id.close_member_fab_layout);
                closeMemberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adminPopup.dismiss();
                        adminFab.setVisibility(View.VISIBLE);
                    }
                });

                dimBackground(adminPopup);

                // Any touch on the popup's root layout dismisses it. Returning false leaves the
                // event unconsumed.
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        adminPopup.dismiss();

                        return false;
                    }
                });

            }
        });
    }

    /**
     * Also uses request code 201 through the parent fragment. The search activity receives the
     * group id under "GroupId".
     */
    private void openMemberSearch() {
        Intent intent = new Intent(getActivity(), SearchMemberActivity.class);
        intent.putExtra("GroupId", groupId);
        getParentFragment().startActivityForResult(intent, 201);
    }
    /**
     * Does nothing when detached or when group is null, so loadingInProgress stays false in that
     * case. The full-screen spinner appears only for an empty list; later pages rely on the
     * adapter's loading footer instead.
     */
    private void loadMembers() {

        if (getActivity() != null && group != null) {
            FetchGroupMembersTask newTask = new FetchGroupMembersTask(group.getId(), pageNumber);
            NetworkRequestManager.getInstance().enqueue(newTask);
            loadingInProgress = true;

            if (memberAdapter.getItems().size() == 0) {
                showLoading();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Events are missed while unregistered, so the flag is reset to let onStart or
        // onLoadMoreData request again rather than wait forever.
        loadingInProgress = false;
    }

    private void showLoading() {
        membersList.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        membersList.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        membersList.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is cleared before the group filter, so a page for another group also ends the
     * current wait. Kind -1 is a failure, 0 means no more pages, and 1 carries a page of users.
     */
    public void onEventMainThread(GroupChatPage event) {

        loadingInProgress = false;

        if(group == null || !event.chatId.equals(group.getId())) {
            return;                                         //Not for this group.
        }

        switch (event.kind) {
            case -1:
                onMembersLoadFailed();
                break;
            case 0:
                onMembersLoadFinished();
                break;
            case 1:
                handleMembersLoaded(event);
                break;
            default:
                break;
        }
    }

    // Helper Methods

    private void handleMembersLoaded(GroupChatPage page) {
        // The spinner is shown only for page 1, so only page 1 hides it.
        if (pageNumber == 1) {
            hideLoading();
        }

        // Pages hold up to 20 users. Example: 20 users added on page 1 moves pageNumber to 2,
        // while 7 users mark the last page and leave pageNumber unchanged. Nothing changes if
        // addMembers returns false.
        if (memberAdapter.addMembers(page.users)) {
            if(page.users.size() < 20) {
                memberAdapter.setLastPage(true);
            }
            else {
                pageNumber++;
            }
        }
    }

    private void onMembersLoadFailed() {

        if(memberAdapter.getItems().size() == 0) {
        }
    }

    /**
     * End of the list: this stops further load-more requests and drops the footer row.
     */
    private void onMembersLoadFinished() {
        if(getActivity() != null) {
            memberAdapter.setLastPage(true);
            memberAdapter.removeLoadMoreRow();
        }
    }

    /**
     * Status -1 shows an error toast and status 1 is a successful removal. The member count is
     * decremented only when the removed user is on screen. Example: a count of 12 becomes 11.
     */
    public void onEventMainThread(final GroupStateChangedEvent event) {

        if(getActivity() == null || !event.groupId.equals(group.getId())) {        // This event is not for this fragment.
            return;
        }

        switch (event.status) {
            case -1:
                Toast.makeText(getActivity(), R.string.error_message_remove_group_member, Toast.LENGTH_LONG).show();
                break;
            case 1:

                int removedMemberPosition = memberAdapter.findMemberPosition(event.userId);

                if (removedMemberPosition >= 0) {                 // That user is in the view.  Remove them.

                    int count = group.getCount();
                    group.setMemberCount(count - 1);

                    // Computed before the removal so the adapter is told whether the removed row
                    // was an admin.
                    boolean isAdmin = GroupPermissions.containsUserId(group, event.userId);

                    memberAdapter.removeMember(event.userId, removedMemberPosition, isAdmin);

                    String message = String.format(getString(R.string.member_removed_message), event.userName);
                    showSnackbar(message);

                    // When the current user removed themselves, the cached group's flags change
                    // through setDeleted(false) and setHidden(true).
                    if (GroupPermissions.isCurrentUserId(event.userId)) {
                        group.setDeleted(false);
                        group.setHidden(true);
                    }
                }


                break;
            default:                        //Nothing to do in other cases.
                break;
        }
    }

    /**
     * On success for a visible user, role "member" calls setSummary with the user id and demotes
     * the row. Any other role adds the id to the admins, calls setDeleted(true) and promotes the
     * row. The cached group is updated before it is handed to the adapter.
     */
    public void onEventMainThread(final GroupRoleChangedEvent event) {

        if(getActivity() == null || !event.groupId.equals(group.getId())) {        // This event is not for this fragment.
            return;
        }

        switch (event.status) {
            case -1:
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
                break;
            case 1:

                int adminPosition = memberAdapter.findMemberPosition(event.userId);

                if (adminPosition >= 0) {                 // That user is in the view.  Need to update them.

                    if(event.role.equals("member")) {

                        group.setSummary(event.userId);

                        memberAdapter.demoteMember(group, adminPosition);

                        String message = String.format(getString(R.string.made_member_message), event.userName);
                        showSnackbar(message);
                    }
                    else {  // This is admin.

                        group.addAdminId(event.userId);

                        group.setDeleted(true);
                        memberAdapter.promoteMember(group, adminPosition);

                        String message = String.format(getString(R.string.made_admin_message), event.userName);
                        showSnackbar(message);
                    }
                }

                break;
            default:                        //Nothing to do in other cases.
                break;
        }
    }

    @Override
    public void onLoadMoreData() {
        // An in-flight fetch, a detached fragment or no network each make this a no-op. Otherwise
        // it fetches pageNumber and shows the adapter's loading footer.
        if (loadingInProgress) {
            Logger.debug(TAG, "Already loading data or no more data to load.");
        }
        else if(getActivity() == null || !NetworkUtils.isNetworkConnected()) {


        }
        else {
            loadMembers();
            memberAdapter.showLoadingFooter();
        }
    }

    @Override
    public void onShowingLatestItem() {

    }

    @Override
    protected void onPrepareData() {

    }

    private void showSnackbar(String message) {

        // loadingBar is used only as the anchor view that Snackbar searches from for a parent to
        // attach to.
        Snackbar.make(loadingBar, message, Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles 201 with RESULT_OK and a non-empty "USER_IDS" list by starting the add-members
        // service and showing the progress bar. MembersAddedEvent hides the bar again. super is
        // always called.
        switch (requestCode) {
            case 201:

                if(resultCode == Activity.RESULT_OK) {
                    ArrayList<String> usersToAdd = data.getStringArrayListExtra("USER_IDS");

                    if(usersToAdd != null && usersToAdd.size() != 0) {

                        // Start the Task to add members.
                        Intent intent = GroupDataService.createAddMembersIntent(getActivity(), group.getId(), usersToAdd);
                        getActivity().startService(intent);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The progress bar is hidden for any event while attached, even one for another group. On
     * success, the last-page flag is cleared, the count grows by addedCount (10 plus 3 added gives
     * 13), and pageNumber is re-fetched to show the new members.
     */
    public void onEventMainThread(MembersAddedEvent event) {

        if(getActivity() == null) {
            return;
        }

        loadingBar.setVisibility(View.GONE);

        if (event.groupId.equals(group.getId())) {

            switch (event.status) {
                case -1:
                    String message = buildResultMessage(event.addedCount, event.failedCount);
                    showSnackbar(message);
                    break;
                case 1:
                    memberAdapter.setLastPage(false);

                    int count = group.getCount();                // Need to manually bump the count of members.
                    group.setMemberCount(count + event.addedCount);

                    memberAdapter.addMemberCount(group, event.addedCount);

                    String message2 = buildResultMessage(event.addedCount, event.failedCount);

                    showSnackbar(message2);
                    loadMembers();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins the added and failed plurals with ", " only when both are positive. Example:
     * successfuleloe 2 and failed 1 gives the added text, then ", ", then the failed text. When
     * both counts are 0 the result is an empty string, and the snackbar shows no text.
     */
    private String buildResultMessage(int successfuleloe, int failed) {

        StringBuilder builder = new StringBuilder();
        boolean first = false;

        if(successfuleloe > 0) {
            String message = getResources().getQuantityString(R.plurals.added_members_message, successfuleloe, successfuleloe);

            builder.append(message);
            first = true;
        }

        if(first && failed > 0) {
            builder.append(", ");
        }

        if(failed > 0) {
            String message = getResources().getQuantityString(R.plurals.failed_members_message, failed, failed);

            builder.append(message);
        }

        return builder.toString();
    }

}
