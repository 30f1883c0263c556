/*
 * Shows one group's posts in a list, keeps them current through a subscribed update stream, and
 * applies each update to the shared message cache before redrawing. onCreate reads the group id
 * and unread flags from the arguments, and onCreateView resolves the group, builds the views and
 * registers for EventBus events. onActivityCreated shows any cached posts, and onResume then loads
 * page 1 and subscribes to the stream. Results come back only as EventBus events: StreamHeader
 * carries the subscription token, StreamDetails carries polled changes, and Badged carries
 * message-load success or failure. The flags refreshRequested, fetchInFlight and pendingRefresh
 * link the user's actions to how the next Badged result is applied, and onDestroyView cancels
 * queued work and caches the first posts.
 */
package com.vmware.socialcast.ui.group.members;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Badged;
import com.vmware.ixlerio.entity.Blank;
import com.vmware.ixlerio.entity.Panel;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.ConnectionChangedEvent;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.socialcast.ui.common.widgets.SpacingDecoration;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.group.groupresults.GroupDetail;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.stream.items.StreamDetails;
import com.vmware.socialcast.ui.stream.items.StreamHeader;
import com.vmware.ixlerio.ui.stream.supportClasses.EmptyStreamView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamAdapter2;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;
import com.vmware.socialcast.ui.stream.tasks.StreamUpdatesTask;
import com.vmware.socialcast.ui.stream.tasks.SubscribeStreamTask;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The a() override at the end sets refreshRequested and calls refreshGroup, so the next successful
 * load replaces the list.
 */
public class GroupPostFragment extends BaseGroupFragment implements SwipeRefreshLayout.b {

    /**
     * One handler per instance; removeCallbacksAndMessages(null) in onDestroyView and on a
     * connection event drops only the runnables this instance queued on it.
     */
    private Handler handler = new Handler();

    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private EmptyStreamView emptyStreamView;
    private NoNetworkConnectionView noConnectionView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Resolved in onCreateView from the id or name argument; when it stays null, onCreateView
     * finishes the activity and returns null before any listener is attached.
     */
    private Group2 group = null;
    private FloatingActionButton postButton;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The list's starting animator, kept so handleLoadSuccess can put it back after setting the
     * animator to null.
     */
    private RecyclerView.e itemAnimator;
    /**
     * Set by refreshGroup when a list is already on screen and cleared by handleLoadFailure.
     */
    private boolean pendingRefresh = false;
    private StreamAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout footerView;
    /**
     * Overwritten from group.getPosition2() in the scroll listener; a value of 0 stops any further
     * page request.
     */
    private int page = 1;
    /**
     * When true, the next matching Badged success replaces the adapter's messages instead of
     * merging them. a() and the Panel handler set it, and every scroll callback clears it.
     */
    private boolean refreshRequested = false;
    /**
     * Blocks a second page request while one is running; it is paired with the adapter's loading
     * item, which both Badged handlers remove.
     */
    boolean fetchInFlight = false;
    /**
     * The latest stream-updates task; cancelPendingLoad cancels it and drops the reference.
     */
    private StreamUpdatesTask loadTask;
    private Snackbar refreshSnackbar;
    /**
     * Read from the arguments in onCreate; it filters stream events by group and is the key for
     * the reply-list cache.
     */
    private String groupId;
    /**
     * Restored from the same arguments bundle; onResume reads and clears its hasUnreadActivity
     * flag.
     */
    private UnreadCounts params;
    /**
     * Token from the last successful StreamHeader. On reconnect, a non-empty token means polling
     * resumes at once instead of subscribing again.
     */
    private String refreshToken;

    /**
     * Action for the new-message snackbar shown by onEventMainThread(Panel).
     */
    private View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            recyclerView.a(0);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are required here: unlike onCreateView, this makes no null check before
        // reading them.
        groupId = args.getString("UI_PARAMS_SELECTED_GROUP_ID");

        params = new UnreadCounts();
        params.restoreFromBundle(args);
    }

    @Override
    protected void onPrepareData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_group_post, container, false);
        // Inflated against the activity with no parent and kept in footerView.
        createFooter(getActivity());

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.stream_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.accent);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.stream_recyclerview);
        recyclerView.a(new SpacingDecoration(getActivity()));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StreamAdapter2(getActivity());
        // Stable ids let the adapter match rows across setMessages calls.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        loadingView = (ProgressBar) rootView.findViewById(R.id.groupLoadingView);

        emptyStreamView = (EmptyStreamView) rootView.findViewById(R.id.groupNoMessageView);

        noConnectionView = (NoNetworkConnectionView) rootView.findViewById(R.id.groupNoConnectionView);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        // Captured before handleLoadSuccess can replace it with null.
        itemAnimator = recyclerView.getItemAnimator();

        Bundle args = getArguments();
        if (args != null) {
            // The id argument wins over the name argument. A name is resolved by scanning every
            // cached group.
            if (args.containsKey("UI_PARAMS_SELECTED_GROUP_ID")) {
                String groupId = args.getString("UI_PARAMS_SELECTED_GROUP_ID");
                group = CacheManager.getInstance().getGroupsById().get(groupId);
            } else if (args.containsKey("UI_PARAMS_SELECTED_GROUP_NAME")) {
                String groupName = args.getString("UI_PARAMS_SELECTED_GROUP_NAME");
                group = findGroupByName(groupName);
            }
        }

        if (group == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            // Returning here skips the EventBus registration and all listeners, so no event
            // handler runs for this view.
            return null;
        }

        emptyStreamView.setGroup(group);

        postButton = (FloatingActionButton) rootView.findViewById(R.id.postButton);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchComposer();
            }
        });

        noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
            @Override
            public void onRetry() {
                refreshGroup();
            }
        });

        // Unregistered in onDestroyView, so events arrive only while this view exists.
        EventBus.getDefault().register(this);

        recyclerView.a(new RecyclerView.m() {
            @Override
            public void a(final RecyclerView recyclerView, int dx, int dy) {
                super.a(recyclerView, dx, dy);
                refreshRequested = false;
                // Paging runs only for positive dy, and only when visibleItemCount plus
                // pastVisibleItems reaches totalItemCount.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.x();
                    int totalItemCount = layoutManager.H();
                    int pastVisibleItems = layoutManager.m();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        page = group.getPosition2();
                        if (page != 0) {
                            // Integer division: 0 recipients gives 0/10+1 = 1, and 23 recipients
                            // gives 2+1 = 3.
                            int numOfPages = (int) (group.getRecipients().size() / 10) + 1;
                            if (numOfPages > 0 && !fetchInFlight) {
                                if (!NetworkUtils.isNetworkConnected()) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Set before the request goes out, so later scroll callbacks
                                    // do not send a duplicate. The loading item added next is
                                    // removed when a Badged result for this group arrives.
                                    fetchInFlight = true;
                                    adapter.addLoadingItem();
                                    SessionManager.getInstance().loadGroupMessages(group.getId(), numOfPages);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load cached directly so pauses and orientation switches are faster
        loadCachedMessages();
    }

    private void launchComposer() {
        Intent intent = new Intent(getContext(), ComposerActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the data hook once for a pending unread flag, then clears the flag so later resumes
        // skip it.
        if (params.hasUnreadActivity) {
            onPrepareData();
            params.hasUnreadActivity = false;
        }
        // Loads page 1 of messages first, marks this group visible, then subscribes to the post
        // stream; onPause clears the visible group.
        refreshGroup();
        setVisibleGroup(group);
        fetchStream();
    }

    /**
     * Fetch group posts stream
     */
    private void fetchStream() {
        if (getActivity() == null || !isAdded()) { return; }
        // The reply comes back as a StreamHeader event, handled below.
        SubscribeStreamTask task = new SubscribeStreamTask(group.getPostStreamId(), group.getId(), null);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    /**
     * Fetch group post updates when stream is received
     *
     * @param streamObject
     */
    @SuppressWarnings("unused,deprecation")
    public void onEventMainThread(StreamHeader streamObject) {
        if (getActivity() == null || !isAdded()) { return; }
        // subtitle carries the group id, so headers for other groups are ignored.
        if (!groupId.equals(streamObject.subtitle)) { return; }
        if (StreamHeader.SUCCESS == streamObject.getValue()) {
            // title is the stream token. Keeping it lets a reconnect resume polling without
            // subscribing again.
            this.refreshToken = streamObject.title;
            loadPosts(streamObject.title);
        } else {
            // A failed subscription is retried after 120000 ms on this instance's handler, so
            // onDestroyView or a reconnect event removes the pending retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStream();
                }
            }, 120000L);
        }
    }


    /**
     * Perform post updates load
     *
     * @param token - stream token
     */
    private void loadPosts(String token) {
        // A null token, or a fragment that is not attached, starts no task.
        if (getActivity() == null || !isAdded() || token == null) { return; }

        // The activity is passed through a WeakReference so a queued task does not hold it.
        loadTask = new StreamUpdatesTask(token, group.getId(), new WeakReference<>(getActivity()));
        // Runs on the request manager's callback executor; its results arrive as StreamDetails
        // events.
        loadTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
    }

    /**
     * Schedule stream polling in short or long interval
     * @param token - stream token
     * @param delay - interval before polling
     */
    private void schedulePolling(final String token, int delay) {
        Logger.debug(GroupPostFragment.class.getSimpleName(), "restartPolling post");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the activity when the delay ends; loadPosts repeats that check with
                // isAdded.
                if (getActivity() != null) {
                    loadPosts(token);
                }
            }
        }, delay);
    }

    /**
     * Parse group post stream response
     *
     * @param streamDetails
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StreamDetails streamDetails) {
        if (getActivity() == null || !isAdded()) { return; }
        // label carries the group id; details for other groups are ignored.
        if (!groupId.equals(streamDetails.label)) { return; }

        // count doubles as a mode code: COUNT_IDLE polls again after 120000 ms, -1
        // resubscribes after 2000 ms, and 0 polls after 15000 ms.
        if (streamDetails.count == StreamDetails.COUNT_IDLE) {
            schedulePolling(streamDetails.streamId, 120000);
        }

        // The -1 case only resubscribes. Every other count goes on to apply the payload below,
        // including the 0 case after its poll is scheduled.
        if (streamDetails.count == -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStream();
                }
            }, 2000L);
        } else {

            if (streamDetails.count == 0) {
                schedulePolling(streamDetails.streamId, 15000);
            }

            // tags list the ids of deleted posts. Each one is dropped from the message cache
            // before the redraw, and page 1 is then reloaded.
            if (streamDetails.tags != null) {
                // Remove deleted posts from group post list
                for (String tag : streamDetails.tags) {
                    Stream stream = CacheManager.getInstance().getMessagesById().get(tag);
                    CacheManager.getInstance().removeMessage(stream);
                }
                adapter.notifyDataSetChanged();
                SessionManager.getInstance().loadGroupMessages(group.getId(), 1);
            } else {
                // An unread post reported for the author triggers a page-1 reload.
                if (streamDetails.author != null &&
                        streamDetails.author.unreadState.hasUnreadPost) {
                    SessionManager.getInstance().loadGroupMessages(group.getId(), 1);
                }

                // For a muted group, the author is forwarded as the membership of a GroupDetail
                // event that carries the current refreshToken, with the group id as its title.
                if (streamDetails.author != null &&
                        group.isMuted()) {
                    GroupDetail eventData = new GroupDetail(refreshToken, group.getId());
                    eventData.membership = streamDetails.author;
                    eventData.title = group.getId();
                    eventData.position = 1;
                    EventBus.getDefault().post(eventData);
                }

                // Only the first non-null of attachments, properties, reactions and replies is
                // applied, in that order.
                if (streamDetails.attachments != null) {
                    adapter.notifyDataSetChanged();
                } else if (streamDetails.properties != null) {
                    for (Map.Entry<String, Liker> entry : streamDetails.properties.entrySet()) {
                        String postId = entry.getKey();
                        Liker newLiker = entry.getValue();
                        Stream post = CacheManager.getInstance().getMessagesById().get(postId);
                        // A liker is added only when it is not already in the list and
                        // AppUtils.containsMember also finds no match. Each addition raises the
                        // sort order by one, so 4 becomes 5.
                        if (post != null && post.getLikers() != null && !post.getLikers().contains(newLiker)) {
                            if (!AppUtils.containsMember(post, newLiker)) {
                                post.getLikers().add(newLiker);
                                post.setSortOrder(post.getSortOrder() + 1);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (streamDetails.reactions != null) {
                    for (TextTriple textTriple : streamDetails.reactions) {
                        Stream post = CacheManager.getInstance().getMessagesById().get(textTriple.getLabelA());
                        // labelA is the post id, labelB the liker id and labelC the new sort
                        // order; triples naming an uncached post are skipped, and each must carry
                        // a numeric labelC, otherwise this throws.
                        if (post == null) continue;
                        post.setSortOrder(Integer.valueOf(textTriple.getLabelC()));

                        Liker likerToRemove = null;
                        // Only the first liker with a matching id is found. It is removed after
                        // the loop ends, so the list is not changed while it is being iterated.
                        for (Liker like : post.getLikers()) {
                            if (like.getId().equals(textTriple.getLabelB())) {
                                likerToRemove = like;
                                break;
                            }
                        }
                        if (likerToRemove != null) post.getLikers().remove(likerToRemove);
                    }
                    adapter.notifyDataSetChanged();
                } else if (streamDetails.replies != null) {
                    // New replies redraw the list and reload page 1.
                    adapter.notifyDataSetChanged();
                    SessionManager.getInstance().loadGroupMessages(group.getId(), 1);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every queued poll, retry and snackbar runnable, so none fires against views that
        // are being released.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        // The argument true cancels the task with interruption whatever its status.
        cancelPendingLoad(true);
        // Runs after the cancel but while the adapter still holds the displayed posts.
        cacheMessages();
    }

    protected void cacheMessages() {

        // Only with the POST_MESSAGE_CACHE flag on. Caching stores the first ten messages under
        // groupId: 25 shown messages store 10, and 3 store 3.
        if(FeatureFlags.isFeatureEnabled("POST_MESSAGE_CACHE") && adapter != null) {
            // Save posts to cache until fragment view is recreated
            List<FeedItem> recipients = adapter.getMessages();

            if(!recipients.isEmpty()) {
                ArrayList<FeedItem> cachedReplies = new ArrayList<>();
                // cache at most 10 messages
                for(int i = 0; i < recipients.size() && i < 10; i++) {
                    cachedReplies.add(recipients.get(i));
                }

                CacheManager.getInstance().putReplyList(groupId, cachedReplies);
                // The adapter reference is dropped only when a non-empty list was cached.
                adapter = null;
            }
        }
    }

    /**
     * With false, a task that has not started is cancelled with interruption, and a running one is
     * cancelled without it. Either way the reference is cleared.
     */
    private void cancelPendingLoad(boolean cancelInFlight) {
        if (loadTask != null && !loadTask.isCancelled()) {
            if (cancelInFlight) {
                loadTask.cancel(true);
            } else {
                if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    loadTask.cancel(true);
                } else {
                    loadTask.cancel(false);
                }
            }
            loadTask = null;
        }
    }

    private void createFooter(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) li.inflate(R.layout.view_stream_footer, null, false);

    }

    private void showRefreshSnackbar(boolean isShow) {

        // Gated by the same flag as cacheMessages, so the refreshing snackbar goes with the
        // cached-list feature.
        if(FeatureFlags.isFeatureEnabled("POST_MESSAGE_CACHE")) {
            if (isShow) {
                // -2: indefinite duration
                refreshSnackbar = Snackbar.a(postButton, getString(R.string.action_refreshing), -2);
                TextView textView = (TextView) refreshSnackbar.a().findViewById(R.id.snackbar_text);
                refreshSnackbar.b();
            } else if (refreshSnackbar != null && refreshSnackbar.d()) {
                TextView textView = (TextView) refreshSnackbar.a().findViewById(R.id.snackbar_text);
                textView.setText(getString(R.string.action_refresh_complete));
                // Hide refresh complete snackbar after 1 second delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshSnackbar != null) {
                            refreshSnackbar.c();
                        }
                    }
                }, 1000);
            }
        }
    }


    /**
     * Full-screen loading state: the spinner replaces the list, and the empty view, offline view
     * and post button are hidden.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        emptyStreamView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
        postButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves emptyStreamView untouched, because handleLoadSuccess decides that afterwards from the
     * message count.
     */
    private void showContent() {
        noConnectionView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);

        postButton.setVisibility(View.VISIBLE);

        // Archived groups never show the post button, even after the line above made it visible.
        if (GroupPermissions.isArchived(group)) {
            postButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The post button is left as it was.
     */
    private void showNoConnection() {
        noConnectionView.setVisibility(View.VISIBLE);
        emptyStreamView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void refreshGroup() {
        // Offline: shows the no-connection view and stops the pull-to-refresh spinner, with no
        // request sent.
        if (!NetworkUtils.isNetworkConnected()) {
            showNoConnection();
            swipeRefresh.setRefreshing(false);
        } else {
            // The full loading state appears only when the group has no recipients yet or the
            // offline view is showing. Otherwise the current list stays up and pendingRefresh is
            // set.
            if (group.getRecipients().size() == 0 || noConnectionView.getVisibility() == View.VISIBLE) {
                showLoading();
            } else {
                pendingRefresh = true;
                noConnectionView.setVisibility(View.GONE);
            }
            // The result arrives as a Badged event for this group id.
            SessionManager.getInstance().loadGroupMessages(group.getId(), 1);
        }
    }

    private void handleLoadSuccess(Badged badged) {
        // The spinner is stopped for any result, before the group-id filter on the next line.
        if (getActivity() == null || !isAdded()) { return; }
        swipeRefresh.setRefreshing(false);
        if (!badged.text.equals(group.getId())) { return; }

        List<FeedItem> messages;
        // Copies the group's recipients while holding that list's lock, so the adapter gets a
        // snapshot that later changes to the group do not alter.
        synchronized (group.getRecipients()) {
            messages = new ArrayList<>(group.getRecipients());
        }
        int startPosition = layoutManager.m();

        if (getActivity() != null) {
            if (messages == null) { return; }
            // A requested refresh replaces the whole list. Any other success merges through
            // setMessages after removing the paging loading item.
            if (refreshRequested) {
                refreshRequested = false;
                adapter.replaceMessages(messages);
                // If messages are currently displayed, scroll to top of list on refresh
                if (startPosition >= 0) {
                    recyclerView.a(0);
                }
            } else {
                if (fetchInFlight) {
                    adapter.removeLoadingItem();
                    fetchInFlight = false;
                }
                // Example: with startPosition 8 the animator is set to null, and with 3 the saved
                // one is put back.
                if (startPosition > 5) {
                    // Scrolled past the fifth item: no item animations
                    recyclerView.setItemAnimator(null);
                } else {
                    recyclerView.setItemAnimator(itemAnimator);
                }
                adapter.setMessages(messages);
            }
            showRefreshSnackbar(false);
            showContent();
            // An empty result hides the list and shows the empty-stream view, which showContent
            // does not do.
            if (messages.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyStreamView.setVisibility(View.VISIBLE);
            } else if (emptyStreamView.getVisibility() == View.VISIBLE) {
                emptyStreamView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onActivityCreated. It shows up to ten posts stored by cacheMessages, plus the
     * refreshing snackbar, until the first Badged result replaces them.
     */
    protected void loadCachedMessages() {

        List<FeedItem> messages  = CacheManager.getInstance().getReplyList(groupId);
        if (messages != null && messages.size() > 0) {
            adapter.setMessages(messages);
            emptyStreamView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            showRefreshSnackbar(true);
        }
    }

    private void handleLoadFailure(Badged badged) {
        String groupId = badged.text;
        // Failures for other groups, or with no group id, are ignored.
        if (groupId == null || !groupId.equals(group.getId())) { return; }
        if (pendingRefresh) {
            pendingRefresh = false;
        }
        // Resets paging state, removing the loading item only if a page request had added one, so
        // scrolling can request the page again.
        if (fetchInFlight) {
            adapter.removeLoadingItem();
        }
        fetchInFlight = false;
        swipeRefresh.setRefreshing(false);
        showContent();
        showRefreshSnackbar(false);
    }

    /**
     * Try to match a group via name passed in with activity arguments.
     * @param groupName
     * @return Group2 object or null if not found.
     */
    private Group2 findGroupByName(String groupName) {
        Group2 target = null;

        CacheManager cacheManager = CacheManager.getInstance();
        Collection<Group2> groups = cacheManager.getGroupsById().values();
        Iterator<Group2> iterator = groups.iterator();

        while (iterator.hasNext()) {
            Group2 group = iterator.next();
            if (group.getTimestampText().equals(groupName)) {
                target = group;
                break;
            }
        }

        return target;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes setVisibleGroup from onResume.
        clearVisibleGroup();
    }

    /** Start of eventbus methods **/

    @SuppressWarnings("unused,deprecation")
    public void onEventMainThread(ConnectionChangedEvent connectionChangedEvent) {
        // Only state 1 is acted on. Queued runnables are cleared first, so a pending two-minute
        // retry is replaced rather than doubled.
        if (connectionChangedEvent != null && connectionChangedEvent.state == 1) {
            handler.removeCallbacksAndMessages(null);
            if (TextUtils.isEmpty(refreshToken)) {
                fetchStream();
            } else {
                // With a token already held, polling restarts with zero delay instead of a new
                // subscription.
                schedulePolling(refreshToken, 0);
            }
        }
    }

    @SuppressWarnings("unused,deprecation")
    public void onEventMainThread(Badged badged) {
        // An active Badged is a successful message load; any other is a failure.
        if (badged.isActive()) {
            handleLoadSuccess(badged);
        } else {
            handleLoadFailure(badged);
        }
    }

    @SuppressWarnings("unused,deprecation")
    public void onEventMainThread(Blank event) {
        // A non-null Blank event reloads page 1 through the same path as resume.
        if (event != null) {
            refreshGroup();
        }
    }

    @Override
    public void a() {
        // on pull to refresh
        refreshRequested = true;
        // refreshRequested makes the next matching success replace the list.
        refreshGroup();
    }

    // New messages arrived: offers a scroll to top when the list is scrolled down
    @SuppressWarnings("unused,deprecation")
    public void onEventMainThread(Panel event) {
        if (event != null && event.isActive()) {
            int startPosition = layoutManager.n();
            // Above the first position, the new-message snackbar is offered, and the next load
            // merges instead of replacing. At position 0, the next load replaces the list; a
            // scroll before then clears that flag again.
            if (startPosition > 0) {
                refreshRequested = false;
                adapter.loadingMore = true;
                AppUtils.showSnackbarWithAction(getActivity(), coordinatorLayout, getActivity().getResources().getString(R.string.new_message_arrived), getActivity().getResources().getString(R.string.view_snackbar), scrollToTopListener);
            } else {
                adapter.loadingMore = false;
                refreshRequested = true;
            }
        }
    }

    /** End of eventbus methods **/
}
