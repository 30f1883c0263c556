/*
 * Shows one message stream in a swipe-to-refresh list and keeps it current by handling EventBus
 * events on the main thread. onCreateView picks the stream from the arguments or the cache's
 * default, then shows cached recipients, refreshes, or loads the session first. Page loads are
 * requested through SessionManager.refreshStreamPage, and Note events then drive onStreamUpdated,
 * which copies the cached recipients into the adapter. Polling is a loop: requestStreamPoll
 * enqueues a SubscribeStreamTask, and StreamHeader and StreamDetails events for the selected
 * stream schedule fetches or fresh polls on the shared handler. Flags such as refreshPending,
 * loadingNextPage, awaitingRefresh and paused carry state from a request to the event that answers
 * it, and onDestroyView drops the handler callbacks, the bus registration and the fetch task
 * together.
 */
package com.vmware.socialcast.ui.stream.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.entity.Alias;
import com.vmware.ixlerio.entity.Blank;
import com.vmware.ixlerio.entity.Note;
import com.vmware.ixlerio.entity.Panel;
import com.vmware.ixlerio.entity.Placeholder;
import com.vmware.ixlerio.entity.Span;
import com.vmware.ixlerio.entity.Tag;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.ConnectionChangedEvent;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.ui.common.widgets.ListDividerDecoration;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.search.activities.SearchActivity;
import com.vmware.socialcast.ui.stream.items.StreamDetails;
import com.vmware.socialcast.ui.stream.items.StreamHeader;
import com.vmware.ixlerio.ui.stream.supportClasses.EmptyStreamView;
import com.vmware.socialcast.ui.stream.supportClasses.LoadMoreScrollListener;
import com.vmware.socialcast.ui.stream.supportClasses.StreamAdapter2;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;
import com.vmware.socialcast.ui.stream.tasks.StreamUpdatesTask;
import com.vmware.socialcast.ui.stream.tasks.SubscribeStreamTask;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own preference listener (registered only between onStart and onStop), its
 * own swipe-refresh listener and the load-more callback for the scroll listener.
 */
public class StreamFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreScrollListener.OnLoadMoreListener {
    /**
     * One handler per instance; onDestroyView removes only the callbacks and messages this
     * instance posted, including delayed polls and fetches.
     */
    private Handler handler = new Handler();
    /**
     * Kept as a field because onStreamUpdated and the Panel handler read it long after
     * onCreateView.
     */
    LinearLayoutManager layoutManager;
    private StreamAdapter2 adapter;
    private NoNetworkConnectionView noConnectionView;
    private EmptyStreamView emptyView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingView;
    private FloatingActionButton postButton;
    /**
     * Id taken from the last successful StreamHeader. onResume and the reconnection handler reuse
     * it to resume fetching; while it is still null, fetchStream starts no task.
     */
    private String pendingStreamId;
    private MenuItem searchItem;
    /**
     * The list's original animator, saved so onStreamUpdated can put it back after it has switched
     * animation off for one update.
     */
    private RecyclerView.ItemAnimator itemAnimator;

    /**
     * Set when a refresh starts while content is already on screen, so the spinner is not shown
     * over the list; the next update or acknowledgement clears it.
     */
    private boolean awaitingRefresh = false;
    /**
     * Overwritten with the stream total in loadMore, where it only decides whether a page request
     * is possible at all.
     */
    private int currentPage = 1;
    /**
     * Set in onPause. While it is true, StreamDetails events are ignored, and the next onResume
     * refreshes and fetches instead of starting a new poll.
     */
    private boolean paused = false;
    private MessageStream selectedStream = null;
    private CoordinatorLayout coordinatorLayout;
    private boolean endReached = false;
    /**
     * When true, the next matching update replaces the adapter contents instead of merging into
     * them; requestStreamFromServer and the Panel handler set it.
     */
    private boolean refreshPending = false;
    /**
     * True from the moment loadMore adds the loading row until an update or an acknowledgement
     * removes it; while it is true, further page requests are refused.
     */
    boolean loadingNextPage = false;
    /**
     * The one tracked StreamUpdatesTask; fetchStream cancels it before starting a replacement.
     */
    private StreamUpdatesTask fetchTask;

    public MessageStream getSelectedStream() {
        return selectedStream;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment receives no options-menu callbacks, and the search item
        // would never be added.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.global_search_menu, menu);
        // Kept so onPrepareOptionsMenu can toggle the item; that method relies on this one having
        // run first.
        searchItem = menu.findItem(R.id.action_search);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            // Search is visible only while social chat is active, and this is checked again each
            // time the menu is prepared.
            if(UserStatus.isSocialChatActive()){
                searchItem.setVisible(true);
            } else{
                searchItem.setVisible(false);
            }

        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Search opens as a separate activity; every other item falls through to the default
            // handling.
            case R.id.action_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                handled = true;
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the list and its scroll and refresh listeners, resolves the stream, and starts the
     * first load. If no stream can be found, nothing further is set up.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stream_stream, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.stream_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent);
        recyclerView = (RecyclerView) view.findViewById(R.id.stream_recyclerview);
        recyclerView.a(new ListDividerDecoration(getActivity()));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StreamAdapter2(getActivity());
        adapter.a(true);
        recyclerView.setAdapter(adapter);

        recyclerView = (RecyclerView) view.findViewById(R.id.stream_recyclerview);
        loadingView = (ProgressBar) view.findViewById(R.id.streamLoadingView);
        emptyView = (EmptyStreamView) view.findViewById(R.id.streamNoMessageView);
        noConnectionView = (NoNetworkConnectionView) view.findViewById(R.id.streamNoConnectionView);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        // Passing this fragment as the OnLoadMoreListener routes the listener's requests to
        // loadMore.
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener(this);
        recyclerView.a(loadMoreScrollListener);
        // Saved here, before any update can remove it from the list.
        itemAnimator = recyclerView.getItemAnimator();
        Bundle bundle = getArguments();

        // An id that is missing from the cache leaves selectedStream null, so the default stream
        // below is used instead.
        if(bundle != null) {
            if(bundle.containsKey("UI_PARAMS_SELECTED_STREAM_ID")) {
                String selectedStreamId = bundle.getString("UI_PARAMS_SELECTED_STREAM_ID");
                selectedStream = CacheManager.getInstance().getStreamsById().get(selectedStreamId);
            }
        }

        if(selectedStream == null) {
            selectedStream = CacheManager.getInstance().getDefaultStream();
        }

        // With no stream at all, no view is returned, and the retry listener, post button and bus
        // registration below are never set up.
        if(selectedStream == null) {
            return null;
        }

        // Three start paths: a stream with no message but with cached recipients is shown at once;
        // one with no message and no recipients is refreshed; one with a message shows the spinner
        // while the session loads and page 1 is requested.
        List<FeedItem> messageList = selectedStream.getRecipients();
        if(selectedStream.getMessage() == null) {
            if (messageList != null && messageList.size() != 0) {
                showStreamState();
                adapter.setMessages(messageList);
            } else {
                refreshStream();
            }
        } else {
            showLoadingState();
            loadStreamData();
        }


        // Retry goes through refreshStream, so it again checks the network before it hides the
        // no-connection view.
        noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
            @Override public void onRetry() {
                refreshStream();
            }
        });

        postButton = (FloatingActionButton) view.findViewById(R.id.postButton);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComposer();
            }
        });
        // Registered only after every view exists, because the event handlers touch them;
        // onDestroyView undoes it.
        EventBus.getDefault().register(this);

        return view;
    }



    /**
     * The composer receives the selected stream's message id under the group-id key only when the
     * stream has a message; otherwise it opens with no extra.
     */
    private void openComposer() {
        Intent composerIntent = new Intent(getContext(), ComposerActivity.class);
        if(selectedStream != null && selectedStream.getMessage() != null)
            composerIntent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", selectedStream.getMessage().getId());
        startActivity(composerIntent);
    }

    @Override public void onStart() {
        super.onStart();
        // Re-evaluated on every start, because the chat preference may have changed while the
        // listener was unregistered.
        updateChatButton();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // A null token drops every delayed poll and fetch this fragment posted, so none of them
        // runs against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Forced cancellation interrupts even a running fetch, because its results would have no
        // view to go to.
        cancelFetchTask(true);
    }

    /**
     * With forceInterruption, or while the task has not yet started, it is cancelled with
     * interruption; a task that is already running is only flagged, so its background work can
     * finish. The field is cleared so the next fetchStream starts fresh; a task that is already
     * cancelled is left in place.
     */
    private void cancelFetchTask(boolean forceInterruption) {
        if(fetchTask != null && !fetchTask.isCancelled()) {
            if(forceInterruption) {
                fetchTask.cancel(true);
            } else if(fetchTask.getStatus() == AsyncTask.Status.PENDING) {
                fetchTask.cancel(true);
            } else {
                fetchTask.cancel(false);
            }
            fetchTask = null;
        }
    }

    private void loadStreamData() {
        // Page 1 is requested once the session has loaded; a failure shows the no-connection view
        // with its retry button.
        SessionManager.getInstance().loadWithCallbacks(new ResultTask() {
            @Override
            public void run() {
                SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), 1);
            }
        }, new ResultTask() {
            @Override
            public void run() {
                // Posted to the handler so the view change runs on the handler's thread, whichever
                // thread calls the failure callback.
                handler.post(new Runnable() {
                    @Override public void run() {
                        showNoConnectionState();
                    }
                });
            }
        });
    }

    private void showLoadingState() {
        noConnectionView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The list becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the spinner shows.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view is left unchanged here; onStreamUpdated sets it right after calling this.
     */
    private void showStreamState() {
        noConnectionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void showNoConnectionState() {
        noConnectionView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void refreshStream() {
        // When offline, the swipe spinner is stopped as well, so a manual pull does not keep
        // spinning.
        if (!NetworkUtils.isNetworkConnected()) {
            showNoConnectionState();
            refreshLayout.setRefreshing(false);
            return;
        }
        // The full-screen spinner is used only when the stream has no recipients or the
        // no-connection view is up; otherwise the current list stays visible and awaitingRefresh
        // marks the pending refresh.
        if ((selectedStream != null && (selectedStream.getRecipients() == null || selectedStream.getRecipients().size() == 0)) || noConnectionView.getVisibility() == View.VISIBLE) {
            showLoadingState();
        } else {
            awaitingRefresh = true;
            noConnectionView.setVisibility(View.GONE);
        }
        if(selectedStream != null) {
            List<FeedItem> messageList = selectedStream.getRecipients();
            // For the default stream with no message and no cached recipients, the cache is also
            // filled on a background thread alongside the server request.
            if(selectedStream.getMessage() == null && CacheManager.getInstance().getDefaultStream() != null && selectedStream.getId() != null && selectedStream.getId().equals(CacheManager.getInstance().getDefaultStream().getId()) && (messageList == null || messageList.size() == 0)) {
                syncStreamInBackground();
            }
            SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), 1);
        }
    }

    private void syncStreamInBackground() {
        // Runs on a plain thread, so the cache load stays off the main thread; the stream id is
        // read before the thread starts.
        final String streamId = selectedStream.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager.getInstance().loadMessagesPageInternal(streamId, 0, null);
            }
        }).start();
    }

    /**
     * Skips the request when the fragment is not attached, because requestStreamFromServer touches
     * views and selectedStream.
     */
    public void refreshIfAdded() {
        if(isAdded()) {
            requestStreamFromServer();
        }
    }


    private void requestStreamFromServer() {
        if (!NetworkUtils.isNetworkConnected()) {
            showNoConnectionState();
        }
        // Set so the update that answers this request replaces the list rather than merging into
        // it; the request is sent even after the no-connection view has been shown.
        refreshPending = true;
        SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), 1);
    }

    /**
     * A Note carries the stream id in text and the end flag in enabled. Updates for another stream
     * are ignored unless no stream is selected yet, in which case the named stream is adopted.
     */
    private void onStreamUpdated(Note sse) {
        refreshLayout.setRefreshing(false);

        // Restores the animator that an earlier update removed for a deep list position.
        if (recyclerView.getItemAnimator() == null) {
            recyclerView.setItemAnimator(itemAnimator);
        }
        String streamId = sse.text;
        endReached = sse.enabled;
        if (selectedStream == null || selectedStream.getId().equals(streamId)) {
            selectedStream = CacheManager.getInstance().getStreamsById().get(streamId);
            if (selectedStream != null) {
                List<FeedItem> messages;
                // Copied while holding the list's own lock, so the adapter gets its own snapshot
                // of the cached recipients.
                synchronized (selectedStream.getRecipients()) {
                    messages = new ArrayList<>(selectedStream.getRecipients());
                }
                int previousSortOrder = layoutManager.m();
                if (messages != null) {
                    if (refreshPending) {
                        refreshPending = false;
                        adapter.replaceMessages(messages);
                        // After a refresh, any non-negative value from the layout manager leads to
                        // the position-0 call on the list; a negative value skips it.
                        if (previousSortOrder >= 0) {
                            recyclerView.a(0);
                        }
                    } else {
                        // A page load has finished, so its loading row is removed before the
                        // merged list is set.
                        if(loadingNextPage) {
                            adapter.removeLoadingItem();
                            loadingNextPage = false;
                        }
                        // Example: a value of 6 turns item animation off for this merge, and the
                        // next update restores it; 5 or less keeps the animation.
                        if (previousSortOrder > 5) {
                            recyclerView.setItemAnimator(null);
                        }
                        adapter.setMessages(messages);
                    }
                    if (awaitingRefresh) {
                        awaitingRefresh = false;
                    }
                    showStreamState();
                    // An empty snapshot shows the empty view for this stream on top of the list
                    // that was just made visible.
                    if (messages.size() == 0) {
                        emptyView.setStream(selectedStream);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        if(emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * For an inactive Tag naming the selected stream, ends the refresh and page-load states
     * without changing the list contents.
     */
    private void onMessageAcknowledged(Tag tag) {
        String streamId = tag.text;
        if (streamId != null && streamId.equals(selectedStream.getId())) {
            if (awaitingRefresh) {
                awaitingRefresh = false;
            }
            if (loadingNextPage) {
                adapter.removeLoadingItem();
                loadingNextPage = false;
            }
            refreshLayout.setRefreshing(false);
            showStreamState();
        }
    }

    /**
     * Adopts the cached stream for the Span's id only when it and the current stream both have
     * messages with equal ids, then refreshes; other Spans are ignored.
     */
    private void onStreamSwitched(Span extra) {
        String streamId = extra.second;
        MessageStream message = CacheManager.getInstance().getStreamsById().get(streamId);
        if (message != null && message.getMessage() != null &&
                selectedStream.getMessage() != null && message.getMessage().getId().equals(selectedStream.getMessage().getId())) {
            selectedStream = message;
            refreshStream();
        }
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is matched ignoring case, and only this key changes the button.
        if (key.equalsIgnoreCase("isSocialChatActive")) {
            updateChatButton();
        }
    }

    /**
     * The button shows only when chat is enabled and this is the home stream, and external
     * contributors never see it whatever the first check decided. It is null before onCreateView,
     * and then nothing happens.
     */
    private void updateChatButton() {
        if (postButton != null) {
            if (isChatEnabled() && isHomeStream()) {
                postButton.setVisibility(View.VISIBLE);
            } else {
                postButton.setVisibility(View.GONE);
            }
            if (UserStatus.isExternalContributor()) {
                postButton.setVisibility(View.GONE);
            }
            if (UserStatus.isCurrentCommunityRestricted()) {
                postButton.a();
            }
        }
    }

    /**
     * Matches the stream's display name against two string resources, so the result depends on
     * those resource texts; it is false when detached or when no stream is selected.
     */
    private boolean isHomeStream(){

        Context context = getActivity();

        if(selectedStream != null && context != null && (selectedStream.getName().equals(context.getResources().getString(R.string.home_stream)) || (selectedStream.getName().equals(context.getResources().getString(R.string.home))))){

            return true;
        }else {

            return false;
        }

    }

    /**
     * Needs an attached activity, because it reaches the application through it.
     */
    private boolean isChatEnabled() {
        return ((SocialcastApplication) getActivity().getApplication()).getDashboardManager().getSocialChatActive();
    }

    /**
     * Does nothing when detached or without a stream, which also ends the delayed poll loop once
     * the fragment has left.
     */
    private void requestStreamPoll() {
        if ((getActivity() != null) && (isAdded()) && (selectedStream != null)) {
            SubscribeStreamTask task = new SubscribeStreamTask(selectedStream.getId(), null, null);
            NetworkRequestManager.getInstance().enqueue(task);
        }
    }

    public void onEventMainThread(StreamHeader header) {
        // Only headers whose subtitle equals the selected stream id count. On success the title id
        // is remembered and fetched at once; any other value schedules a fresh poll after 120000
        // ms, that is two minutes.
        if ((getActivity() != null) && (isAdded()) && (selectedStream.getId().equals(header.subtitle))) {
            if (StreamHeader.SUCCESS == header.getValue()) {
                pendingStreamId = header.title;
                fetchStream(header.title);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        requestStreamPoll();
                    }
                }, 120000);
            }
        }
    }

    /**
     * The previous task is cancelled without interruption if it is already running, so at most one
     * task is tracked. A null id, meaning no header has succeeded yet, starts nothing. The
     * activity goes in a WeakReference, so the task does not keep it alive.
     */
    private void fetchStream(String streamId) {
        cancelFetchTask(false);
        if ((getActivity() != null) && (isAdded()) && (streamId != null) && (selectedStream != null)) {
            fetchTask = new StreamUpdatesTask(streamId, selectedStream.getId(), new WeakReference<>(getActivity()));
            fetchTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
        }
    }

    /**
     * The activity is checked again when the delay ends, because the fragment may have detached in
     * the meantime; a delay of 0 still goes through the handler queue.
     */
    private void fetchStreamDelayed(final String streamId, int millis) {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (StreamFragment.this.getActivity() != null) {
                    fetchStream(streamId);
                }
            }
        }, millis);
    }

    public void onEventMainThread(StreamDetails details) {
        // Ignored while paused, detached or without a stream id, and for events whose label names
        // another stream.
        if ((getActivity() != null) && (isAdded()) && ((selectedStream != null) && (selectedStream.getId() != null) && (paused == false))) {
            if (selectedStream.getId().equals(details.label)) {
                // Here -1 re-polls after 2 seconds. Otherwise COUNT_IDLE schedules a fetch of
                // details.streamId after two minutes and 0 after 15 seconds, and then at most one
                // change list is applied, checked in the order tags, attachments, properties,
                // reactions, replies.
                if (details.count == -1) {
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            requestStreamPoll();
                        }
                    }, 2000);
                } else {
                    if (details.count == StreamDetails.COUNT_IDLE) {
                        fetchStreamDelayed(details.streamId, 120000);
                    }
                    if (details.count == 0) {
                        fetchStreamDelayed(details.streamId, 15000);
                    }
                    // Each listed message is dropped from the cache, then page 1 is requested
                    // again so the list is rebuilt from the server.
                    if (details.tags != null) {
                        for (String  tagId : details.tags) {
                            Stream message = CacheManager.getInstance().getMessagesById().get(tagId);
                            CacheManager.getInstance().removeMessage(message);
                        }
                        adapter.d();
                        SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), 1);
                    } else  if (details.attachments != null) {
                        adapter.d();
                    } else if (details.properties != null) {
                        // A liker is added to its cached message only if it is not already there,
                        // and each addition raises the message's sort order by one; example: a
                        // sort order of 3 with one new liker becomes 4.
                        for (Map.Entry<String, Liker> entry : details.properties.entrySet()) {
                            String key = entry.getKey();
                            Liker liker = entry.getValue();
                            Stream message = CacheManager.getInstance().getMessagesById().get(key);
                            if ((message != null) && (message.getLikers() != null)) {
                                if ((!message.getLikers().contains(liker)) && (!AppUtils.containsMember(message, liker))) {
                                    message.getLikers().add(liker);
                                    message.setSortOrder(message.getSortOrder() + 1);
                                }
                            }
                        }
                        adapter.d();
                    } else if (details.reactions != null) {
                        // labelA is the message id, labelC the new sort order parsed as a decimal
                        // integer (a non-numeric value throws NumberFormatException), and labelB
                        // the id of the liker to drop. Only the first match is removed, and the
                        // break right after it stops iteration over the changed list.
                        for (TextTriple triple : details.reactions) {
                            Stream message = CacheManager.getInstance().getMessagesById().get(triple.getLabelA());
                            if (message == null) continue;
                            message.setSortOrder(Integer.valueOf(triple.getLabelC()));
                            for (Liker reaction : message.getLikers()) {
                                if (reaction.getId().equals(triple.getLabelB())) {
                                    message.getLikers().remove(reaction);
                                    break;
                                }
                            }
                        }
                        adapter.d();
                    } else if (details.replies != null) {
                        adapter.d();
                        SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), 1);
                    }
                }
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // After a pause, the fragment refreshes, clears paused and retries the remembered id.
        // Without an earlier pause, which happens only on the first resume because onPause always
        // sets paused, polling starts instead.
        if (paused) {
            refreshStream();
            paused = false;
            fetchStream(pendingStreamId);
        } else {
            requestStreamPoll();
        }
        // The application records this stream as visible; onPause clears it.
        setCurrentStream();
    }

    private void setCurrentStream() {
        if ((selectedStream != null) && (selectedStream.getId() != null) && (getActivity() != null)) {
            ((SocialcastApplication) getActivity().getApplication()).setVisibleStreamId(selectedStream.getId());
        }
    }

    @Override public void onPause() {
        super.onPause();
        paused = true;
        clearCurrentStream();
    }

    private void clearCurrentStream() {
        if (getActivity() != null) {
            ((SocialcastApplication) getActivity().getApplication()).setVisibleStreamId(null);
        }
    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        // For state 1, a visible no-connection view triggers a refresh. Polling restarts if no
        // header has succeeded yet; otherwise the remembered id is fetched through the handler.
        if (event.state == 1) {
            if (noConnectionView.getVisibility() == View.VISIBLE) {
                refreshStream();
            }
            if (TextUtils.isEmpty(pendingStreamId)) {
                requestStreamPoll();
            } else {
                fetchStreamDelayed(pendingStreamId, 0);
            }
        }
    }


    /**
     * Only active Aliases lead to a refresh, and only while the fragment is attached.
     */
    public void onEventMainThread(Alias alias) {
        if (alias != null && alias.isActive()) {
            refreshIfAdded();
        }
    }

    /**
     * When the layout manager's n() is positive, the list is not replaced: refreshPending is
     * cleared, the adapter's loadingMore flag is set, and a snackbar is shown whose action runs
     * scrollToTopListener. Otherwise refreshPending makes the next update replace the list.
     */
    public void onEventMainThread(Panel panel) {
        if (panel != null && panel.isActive()) {
            if(layoutManager.n() > 0) {
                refreshPending = false;
                adapter.loadingMore = true;
                AppUtils.showSnackbarWithAction(getActivity(), coordinatorLayout, getActivity().getResources().getString(R.string.new_message_arrived), getActivity().getResources().getString(R.string.view_snackbar), scrollToTopListener);
            } else {
                refreshPending = true;
            }
        }

    }

    /**
     * Only inactive Tags are handled; they end the pending refresh state for their stream.
     */
    public void onEventMainThread(Tag tag) {
        if (tag != null) {
            if (!tag.isActive()) {
                onMessageAcknowledged(tag);
            }
        }
    }

    /**
     * Only active Spans are passed on to onStreamSwitched.
     */
    public void onEventMainThread(Span extra) {
        if (extra != null) {
            if (extra.isActive()) {
                onStreamSwitched(extra);
            }
        }
    }

    public void onEventMainThread(Blank ack) {
        if (ack != null) {
            refreshStream();
        }
    }

    /**
     * Refreshes if attached and clears the adapter's loadingMore flag that the Panel handler sets.
     */
    public void onEventMainThread(Placeholder placeholder) {
        if (placeholder != null) {
            refreshIfAdded();
            if(adapter.loadingMore) {
                adapter.loadingMore = false;
            }

        }
    }

    public void onEventMainThread(Note sse) {
        if (sse != null) {
            onStreamUpdated(sse);
        }
    }

    /**
     * Snackbar action for the Panel handler. It reads recyclerView when clicked, so it uses
     * whichever list is current at that moment.
     */
    private View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recyclerView.a(0);
        }
    };


    // Called when user attempts to refresh the messages list manually
    @Override
    public void onRefresh() {
        refreshStream();
    }

    /**
     * The stream total is only a gate: a total of 0 sends nothing. The page number comes from the
     * cached recipients at ten per page, so 25 recipients ask for page 25/10+1 = 3 and 30 ask for
     * page 4. A request already in flight stops it, and offline a toast is shown instead;
     * otherwise the loading row is added before the page is requested.
     */
    @Override
    public void loadMore() {
        currentPage = selectedStream.getTotal();
        int currentScrollablePage = 0;
        if (currentPage != 0) {
            currentScrollablePage = selectedStream.getRecipients().size() / 10 + 1;
            // Send a request only when new data needs to be loaded
            Log.i(StreamFragment.class.getSimpleName(), "mCurrentScrollablePage:" + currentScrollablePage + "mCurrentPage" + currentPage);
            if (currentScrollablePage > 0) {
                if (loadingNextPage) {
                    return;
                }

                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                } else {
                    loadingNextPage = true;
                    adapter.addLoadingItem();
                    SessionManager.getInstance().refreshStreamPage(selectedStream.getId(), currentScrollablePage);
                }
            }
        }
    }

}
