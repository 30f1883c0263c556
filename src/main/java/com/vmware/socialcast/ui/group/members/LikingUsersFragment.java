/*
 * Shows the users who liked one message, page by page. loadUsers asks GroupDataService for the
 * current page, and replies arrive as ChatTarget events only while the fragment is started, since
 * it registers in onStart and unregisters in onStop. Events for another chatId are ignored; kind 1
 * appends a page and advances the counter, kind 0 ends paging and detaches the scroll listener.
 * EndlessScrollListener calls onLoadMoreData, which the loading flag keeps to one request at a
 * time.
 */
package com.vmware.socialcast.ui.group.members;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.group.groupresults.ChatTarget;
import com.vmware.socialcast.ui.group.renderers.UserListAdapter;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

public class LikingUsersFragment extends Fragment implements EndlessScrollListener.LoadMoreListener {

    public static String TAG = "LikingUsersList";
    private UserListAdapter adapter;
    /**
     * Next page to request; starts at 1 and grows by one per received page.
     */
    private int page = 1;
    private RecyclerView usersList;
    private ProgressBar progressBar;
    private EndlessScrollListener scrollListener;
    /**
     * Set when a request starts and cleared by any ChatTarget event. While it is set, onLoadMoreData
     * sends no second request.
     */
    private boolean loading;
    private String messageId;

    public static LikingUsersFragment newInstance(String messageId){

        LikingUsersFragment usersListFragment = new LikingUsersFragment();
        Bundle args = new Bundle();
        args.putString("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
        usersListFragment.setArguments(args);

        return usersListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        messageId = (String) getArguments().get("UI_PARAMS_SELECTED_MESSAGE_ID");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_users_list, container, false);

        usersList = (RecyclerView) view.findViewById(R.id.users_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        usersList.setLayoutManager(mLayoutManager);
        adapter = new UserListAdapter(getActivity());
        adapter.setHasStableIds(true);
        usersList.setAdapter(adapter);


        // Calls onLoadMoreData as the list nears its end, until onLoadFinished removes it.
        scrollListener = new EndlessScrollListener(this);
        usersList.addOnScrollListener(scrollListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Only the first page is fetched automatically; once a page has arrived, restarting the
        // fragment does not fetch again.
        if (page == 1)
            loadUsers();

    }

    /**
     * Starts the request for the current page and marks loading; the full-screen spinner is used
     * only while the list is empty, later pages use the adapter's own indicator.
     */
    private void loadUsers() {

        Intent intent = GroupDataService.createFetchLikingUsersIntent(getActivity(), messageId, page);
        getActivity().startService(intent);
        loading = true;

        if (adapter.getItems().size() == 0) {
            showLoading();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void showLoading() {
        usersList.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        usersList.setVisibility(View.GONE);
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        usersList.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ChatTarget result){

        // Cleared before the chatId check, so an event for another message also releases the
        // request gate.
        loading = false;

        if ( ! result.chatId.equals(messageId) ){
            return;
        }

        switch (result.kind) {
            case -1:
                checkEmpty();
                break;
            case 0:
                onLoadFinished();
                break;
            case 1:
                handleResult(result);
                break;
        }
    }

    /**
     * The first page swaps the spinner for the list. Example: a first reply of 20 users moves page
     * from 1 to 2 and more can load; a second reply of 7 marks the adapter's last page.
     */
    private void handleResult(ChatTarget result) {

        if (page == 1){
            showList();
        }

        page++;

        // A page with fewer than 20 users is the last one
        if ( result.users.size() < 20){
            adapter.setLastPage(true);
        }
        adapter.appendUsers(result.users);
    }

    private void checkEmpty() {
        if (adapter.getItems().size() == 0){
        }
    }

    /**
     * Skipped when detached; otherwise marks the last page, drops the loading row and stops
     * further scroll-triggered loads.
     */
    private void onLoadFinished() {

        if( getActivity() == null ) {
            return;
        }

        adapter.setLastPage(true);
        adapter.removeLoadMoreItem();
        // After the last page, the scroll listener no longer triggers onLoadMoreData.
        usersList.removeOnScrollListener(scrollListener);
    }

    /**
     * While loading, the call is only logged; otherwise, when attached and online, it requests the
     * next page and shows the adapter's loading row. Offline it does nothing.
     */
    @Override
    public void onLoadMoreData() {
        if (loading) {
            Logger.log(TAG, "Already loading data or no more data to load.");
        } else if (getActivity() != null && NetworkUtils.isNetworkConnected()) {
            loadUsers();
            adapter.showLoadingIndicator();
        }
    }

    @Override
    public void onShowingLatestItem() {

    }
}
