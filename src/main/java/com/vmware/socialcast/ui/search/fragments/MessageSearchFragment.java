/*
 * Searches messages page by page and shows them in a recycler list that asks for more as the user
 * scrolls. search resets paging and sends the first page request to a background service. Each
 * result event appends its page and either records the next page number or, with offset 0, marks
 * the end. The loading and noMoreResults flags stop the scroll callback from sending a request
 * while one is pending or after the last page. Requests are limited to a group when the fragment
 * was created with a group id, or to a hashtag when the hashtag search activity hosts it.
 */
package com.vmware.socialcast.ui.search.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.ui.common.list.KeyboardDismissListener;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.search.SearchResultEvent;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.search.renderers.SearchResultsAdapter;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

public class MessageSearchFragment extends BaseSearchFragment implements EndlessScrollListener.LoadMoreListener {

    private RecyclerView recyclerView;
    private SearchResultsAdapter adapter;
    /**
     * Read from the arguments in onCreate; null searches across groups.
     */
    private String groupId;

    /**
     * Page number sent with the next request; it starts at 1 and, after each page, is replaced by
     * the offset that the event carries.
     */
    private int page = 1;
    private boolean noMoreResults;
    /**
     * True from the moment a request is sent until its result event arrives or the fragment
     * pauses.
     */
    private boolean loading;

    public MessageSearchFragment() {
        super();
        title = "Messages";
    }

    /**
     * Return a new instance of the search fragment that searches within the given group.
     *
     * @param groupId the id of the group to search within. Can be null if searching
     *                across groups.
     * @return a MessageSearchFragment
     */
    public static MessageSearchFragment newInstance(String groupId) {
        MessageSearchFragment fragment = new MessageSearchFragment();
        Bundle args = new Bundle();
        args.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getString("UI_PARAMS_SELECTED_GROUP_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_messages_new, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.searched_messages_list);
        
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        adapter = new SearchResultsAdapter(getActivity());
        adapter.setEndReached(false);
        recyclerView.setAdapter(adapter);

        final EndlessScrollListener scrollListener = new EndlessScrollListener(this);
        recyclerView.a(scrollListener);

        progressView = (ProgressBar) view.findViewById(R.id.searchMessagesLoadingView);
        noResultView = (TextView) view.findViewById(R.id.searchMessagesNoResultView);

        // This calls the override below, which uses all three views without null checks, so it
        // must run after they are all assigned.
        hideAll();

        // When the arguments carry a query, the search starts as soon as the view is built,
        // without waiting for user input.
        if (getArguments() != null && getArguments().containsKey("UI_PARAMS_QUERY")) {
            String query = getArguments().getString("UI_PARAMS_QUERY");
            setQuery(query);
            search(query);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared because events stop arriving once the fragment is unregistered; otherwise a
        // request still pending at pause would keep onLoadMoreData from fetching after resume.
        loading = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void search(String query) {
        Activity activity = getActivity();
        if (activity != null) {
            activity = getActivity();
            showLoading();
            // The adapter and the request use the query field, not the argument, so setQuery must
            // be called with the text first.
            adapter.setQuery(this.query);
            noMoreResults = false;
            // Paging restarts from page 1 and the end flag is cleared, so a new query can load all
            // of its pages again.
            page = 1;
            fetchMessages();
        }
    }

    /**
     * Receives a page of message search results. An offset of 0 marks the last page.
     *
     * @param event the object containing the search results
     */
    public void onEventMainThread(SearchResultEvent event) {
        loading = false;
        // loading is cleared above, before the query check, so even a reply for an older query
        // frees the next scroll request.
        if (getActivity() != null && event.query.equals(this.query)) {
            if (event.results != null && event.results.size() > 0) {
                showResults();
                // Example: the request for page 1 returns offset 2, so page becomes 2 and the next
                // scroll fetches page 2; a later reply with offset 0 sets noMoreResults, and after
                // that scrolls only log.
                if (event.offset == 0) {
                    adapter.setEndReached(true);
                    noMoreResults = true;
                }
                else {
                    page = event.offset;
                }
                adapter.appendResults(event.results);
            } else {
                showEmpty();
            }
        }
    }

    @Override
    protected void hideAll() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        noResultView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showEmpty() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        noResultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showResults() {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        noResultView.setVisibility(View.INVISIBLE);

        // will add a listener for keyboard to turn it off while scrolling
        gestureListener = new KeyboardDismissListener(getActivity());
        gestureHelper = new GestureDetectorCompat(getActivity(), gestureListener);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Unlike the base version, the touch is consumed only when the gesture detector
                // reports that it handled it, so ordinary scrolls still reach the list.
                if (gestureHelper.onTouchEvent(motionEvent)) {
                    // the keyboard need to be dismissed
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onShowingLatestItem() {
        /** not implemented */
    }

    @Override
    public void onLoadMoreData() {
        // A scroll-triggered load is skipped while a request is pending or after the last page,
        // and also when there is no activity or no network connection.
        if (loading || noMoreResults) {
            Logger.log("Groups", "Already loading messages or no more messages to load.");
        }
        else {
            if (getActivity() != null && NetworkUtils.isNetworkConnected()) {
                fetchMessages();
            }
        }
    }

    private void fetchMessages() {
        // If within hashtag search, filter messages on the given hashtag
        Intent intent = getActivity() instanceof HashtagSearchActivity
                ? DataUpdateService.createSearchTopicIntent(getActivity(), query, page)
                : DataUpdateService.createSearchMessageIntent(getContext(), query, page, groupId);
        getActivity().startService(intent);
        loading = true;
        // The spinner replaces the list only while the list is empty, so fetching later pages
        // keeps the existing results on screen.
        if (adapter.getItems().size() == 0) {
            showLoading();
        }
    }
}
