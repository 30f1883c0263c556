/*
 * Shows a user's posts in a RecyclerView with swipe-to-refresh and page-by-page loading, and keeps
 * them current through a polling subscription. Page requests go to
 * SessionManager.requestUserStream and come back as Draft events; on success updateList rebuilds
 * the adapter from the user's cached widgets. Each resume enqueues a SubscribeStreamTask, and a
 * successful StreamHeader starts a StreamUpdatesTask. Its StreamDetails results edit the message
 * cache, refetch page 1 or schedule the next poll on handler. The loadingMore and refreshing flags
 * are shared by the scroll listener, onRefresh and updateList, and decide whether a response
 * merges, replaces or only removes the loading row.
 */
package com.vmware.socialcast.ui.user.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Alias;
import com.vmware.ixlerio.entity.Draft;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.ConnectionChangedEvent;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.widgets.ListDividerDecoration;
import com.vmware.socialcast.ui.stream.items.StreamDetails;
import com.vmware.socialcast.ui.stream.items.StreamHeader;
import com.vmware.socialcast.ui.stream.supportClasses.StreamAdapter2;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;
import com.vmware.socialcast.ui.stream.tasks.StreamUpdatesTask;
import com.vmware.socialcast.ui.stream.tasks.SubscribeStreamTask;
import com.vmware.socialcast.ui.user.items.UserAvatarItem;
import com.vmware.socialcast.ui.user.supportClasses.UserProfileEmptyStreamView;
import com.vmware.socialcast.ui.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfilePostsFragment extends BaseProfileFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from each successful Draft's count; 0 stops the scroll listener from requesting more.
     */
    private int nextPage = 1;
    /**
     * One per instance. The removeCallbacksAndMessages(null) in onDestroy clears only this
     * instance's pending runnables.
     */
    private Handler handler = new Handler();
    private StreamAdapter2 postAdapter;
    private String lastSearch;
    private ProgressBar progressBar;
    private StreamUpdatesTask searchTask;
    private UserProfileEmptyStreamView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * True from the moment the loading row is added until a Draft response removes it, so
     * scrolling cannot stack a second request.
     */
    boolean loadingMore = false;
    /**
     * Set by a swipe refresh so that the next updateList replaces the list instead of merging into
     * it.
     */
    private boolean refreshing = false;
    /**
     * The list's original animator, kept so that updateList can restore it after turning animation
     * off.
     */
    private RecyclerView.ItemAnimator itemAnimator;

    public ProfilePostsFragment() {
        // Sets the inherited userId to the literal "Post".
        userId = "Post";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_user_profile_stream, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.userProfileStreamLoadingView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.stream_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent);

        recyclerView = (RecyclerView) view.findViewById(R.id.stream_recyclerview);
        itemAnimator = recyclerView.getItemAnimator();
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        postAdapter = new StreamAdapter2(getActivity());
        postAdapter.setHasStableIds(true);

        recyclerView.setAdapter(postAdapter);
        emptyView = (UserProfileEmptyStreamView) view.findViewById(R.id.userProfileStreamEmptyView);

        // The first page is requested before the fragment registers on the bus.
        SessionManager.getInstance().requestUserStream(user, nextPage);
        EventBus.getDefault().register(this);

        recyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // Any scroll drops a pending refresh, so a refresh response that arrives after the
                // user scrolls is merged through setMessages rather than replacing the list.
                refreshing = false;

                if (dy > 0) {
                    int visibleItemCount = layoutManager.x();
                    int totalItemCount = layoutManager.H();
                    // Only downward scrolls (dy > 0) can start a load, and only while nextPage is
                    // not 0.
                    if ((visibleItemCount + layoutManager.m()) >= totalItemCount && nextPage != 0) {

                        //handle next page result over 10 items
                        int tNextPage = user.getWidgets().size() / 10 + 1;

                        if (tNextPage > 0) {
                            if (!loadingMore) {
                                // Offline, a toast is shown and no loading row is added, so the
                                // next downward scroll tries again.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                                } else {
                                    loadingMore = true;
                                    postAdapter.addLoadingItem();
                                    SessionManager.getInstance().requestUserStream(user, tNextPage);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchStream();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With interrupt true the task is cancelled with interruption. Otherwise a task that has not
     * started is cancelled outright, and one already running is cancelled without interrupting its
     * thread. The field is cleared either way, so a repeat call does nothing until a new task is
     * stored.
     */
    private void cancelSearch(boolean interrupt) {
        if (searchTask != null && !searchTask.isCancelled()) {
            if (interrupt)
                searchTask.cancel(true);
            else {
                if (searchTask.getStatus() == AsyncTask.Status.PENDING)
                    searchTask.cancel(true);
                else
                    searchTask.cancel(false);
            }
            searchTask = null;
        }
    }

    public void fetchFirstPage() {

        if (NetworkUtils.isNetworkConnected()) {
            // The spinner replaces the empty view only when nothing is cached; when posts are
            // already shown, the swipe indicator is the only feedback.
            if (user.getWidgets().size() == 0) {
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            SessionManager.getInstance().requestUserStream(user, 1);
        } else {
            // Within this fragment the refresh indicator is otherwise cleared only by the Draft
            // handler, and offline no request is made here.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * answer.count becomes nextPage before updateList runs, so a count of 0 ends paging.
     */
    private void onPostsSuccess(Draft answer) {
        String userId = answer.text;
        if (user.getId().equals(userId)) {
            progressBar.setVisibility(View.GONE);
            nextPage = answer.count;
            updateList();
        }
    }

    /**
     * A failure leaves the list unchanged but drops the loading row, so the next scroll can retry.
     */
    private void onPostsFailure(Draft answer) {
        String userId = answer.text;
        if (user.getId().equals(userId)) {
            progressBar.setVisibility(View.GONE);
            if (loadingMore) {
                postAdapter.removeLoadingItem();
                loadingMore = false;
            }
        }
    }

    /**
     * A primary UserAvatarItem only redraws from the cached widgets; no request is made.
     */
    public void onEventMainThread(UserAvatarItem event) {
        if (getActivity() != null && isAdded()) {
            if (event.isPrimary())
                updateList();
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        fetchFirstPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        cancelSearch(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Works on a copy of the user's widgets. After a refresh the adapter's contents are replaced
     * with replaceMessages and the flag is cleared. Otherwise the loading row is removed and
     * setMessages gets the full list. When the value read from layoutManager.m() is above 5, the
     * item animator is removed; otherwise the saved one is put back.
     */
    private void updateList() {

        List<FeedItem> widgetList = new ArrayList<FeedItem>();
        widgetList.addAll(user.getWidgets());
        int firstVisibleItem = layoutManager.m();

        if (refreshing) {
            refreshing = false;
            postAdapter.replaceMessages(widgetList);
            if (firstVisibleItem >= 0) {
                recyclerView.a(0);
            }
        } else {
            if (loadingMore) {
                postAdapter.removeLoadingItem();
                loadingMore = false;
            }
            if (firstVisibleItem > 5) {
                recyclerView.setItemAnimator(null);
            } else {
                recyclerView.setItemAnimator(itemAnimator);
            }
            postAdapter.setMessages(widgetList);
        }
    }



    /**
     * Runs on every resume and on retries from handler; it only enqueues the task, and the outcome
     * arrives as a StreamHeader.
     */
    private void fetchStream() {
        if (getActivity() != null && isAdded())
        {
            SubscribeStreamTask subscribeStreamTask = new SubscribeStreamTask(null, null, user.getId());
            NetworkRequestManager.getInstance().enqueue(subscribeStreamTask);
        }

    }

    public void onEventMainThread(StreamHeader header) {
        if (getActivity() != null && isAdded()) {
            // header.subtitle carries the user id. On success the title is kept in lastSearch for
            // reconnects and polling starts; otherwise the subscription is retried after 2 * 60000
            // ms, which is two minutes.
            if (user.getId().equals(header.subtitle)) {

                if (StreamHeader.SUCCESS == header.getValue()) {
                    lastSearch = header.title;
                    loadStreamUpdates(header.title);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchStream();
                        }
                    }, 2 * 60000);
                }
            }
        }
    }

    /**
     * Any running task is cancelled without interruption before the new one starts on the request
     * manager's callback executor; the activity is handed over through a WeakReference.
     */
    private void loadStreamUpdates(String msg) {
        cancelSearch(false);
        if (getActivity() != null && isAdded()) {
            searchTask = new StreamUpdatesTask(msg, user.getId(), new WeakReference<>(getActivity()));
            searchTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
        }
    }

    private void loadStreamDelayed(final String lastSearch, int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is checked again when the runnable runs, because the fragment may
                // have been detached during the delay.
                if (getActivity() != null) {
                    loadStreamUpdates(lastSearch);
                }
            }
        }, delay);
    }

    public void onEventMainThread(StreamDetails details) {

        if (getActivity() != null && isAdded() && user != null) {
            if (user.getId().equals(details.label)) {
                // details.label carries the user id. A count of -1 resubscribes after 2000 ms;
                // otherwise COUNT_IDLE polls again after two minutes and 0 after 15000 ms, both
                // using details.streamId.
                if (details.count == -1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchStream();
                        }
                    }, 2000);
                } else {
                    if (details.count == StreamDetails.COUNT_IDLE) {
                        loadStreamDelayed(details.streamId, 2 * 60000);
                    }
                    if (details.count == 0) {
                        loadStreamDelayed(details.streamId, 15000);
                    }
                    // Tags name deleted messages. Each one is removed from the cache, then page 1
                    // is requested again so that the list is rebuilt without them.
                    if (details.tags != null) {
                        for (String deletedMsg : details.tags) {  // remove deleted msg from cache
                            Stream deleteMessage = CacheManager.getInstance().getMessagesById().get(deletedMsg);
                            CacheManager.getInstance().removeMessage(deleteMessage);
                        }

                        postAdapter.notifyDataSetChanged(); // update adapter
                        SessionManager.getInstance().requestUserStream(user, 1);

                    } else {
                        if (details.author != null) {
                            if (details.author.unreadState.hasUnreadPost) {
                                SessionManager.getInstance().requestUserStream(user, 1);
                            }
                        }

                        // Only the first non-null of attachments, properties, reactions and
                        // replies is handled for a single event.
                        if (details.attachments != null) {
                            postAdapter.notifyDataSetChanged();

                        } else if (details.properties != null) {
                            // properties maps a message id to a liker. The liker is added only if
                            // the message is cached, has a liker list, and neither that list nor
                            // AppUtils.containsMember already includes it; each addition raises
                            // sortOrder by one.
                            for (Map.Entry<String, Liker> likerEntry : details.properties.entrySet()) {
                                String id = likerEntry.getKey();
                                Liker liker = likerEntry.getValue();
                                Stream dest = CacheManager.getInstance().getMessagesById().get(id);
                                if (dest != null && dest.getLikers() != null) {
                                    if (!dest.getLikers().contains(liker)) { //new
                                        if (!AppUtils.containsMember(dest, liker)) {
                                            dest.getLikers().add(liker);
                                            dest.setSortOrder(dest.getSortOrder() + 1);
                                        }
                                    }
                                }
                            }
                            postAdapter.notifyDataSetChanged();
                        } else if (details.reactions != null) {
                            // Each triple gives the message id in labelA, a liker id in labelB and
                            // a new sortOrder in labelC. Only the first liker with that id is
                            // removed, and the loop stops right there so the list is not changed
                            // under a running iterator.
                            for (TextTriple triple : details.reactions) {
                                Stream dest = CacheManager.getInstance().getMessagesById().get(triple.getLabelA());
                                if (dest == null)
                                    continue;
                                dest.setSortOrder(Integer.valueOf(triple.getLabelC()));
                                List<Liker> likers = dest.getLikers();
                                for (Liker l : likers) {
                                    if (l.getId().equals(triple.getLabelB())) {
                                        dest.getLikers().remove(l);
                                        break;
                                    }
                                }
                            }
                            postAdapter.notifyDataSetChanged();
                        } else if (details.replies != null) {
                            postAdapter.notifyDataSetChanged();
                            SessionManager.getInstance().requestUserStream(user, 1);
                        }

                    }
                }
            }
        }
    }

    public void onEventMainThread(final ConnectionChangedEvent result) {
        // On state 1, the subscription is started over if no title has been kept yet; otherwise
        // polling resumes at once with lastSearch, through the handler.
        if (result != null && result.state == 1) {
            if (TextUtils.isEmpty(lastSearch)) {
                fetchStream();
            } else {
                loadStreamDelayed(lastSearch, 0);
            }
        }
    }

    public void onEventMainThread(Alias alias) {
        // Removes the first widget whose title equals the alias name straight from the cached
        // user's widget list, then redraws. The break ends the loop before the iterator sees the
        // modified list.
        if (alias.isActive() && !TextUtils.isEmpty(alias.getName())) {
            List<FeedItem> newWidgets = CacheManager.getInstance().getUsersById().get(user.getId()).getWidgets();
            for (FeedItem widget : newWidgets) {
                if (alias.getName().equals(widget.getTitle())) {
                    newWidgets.remove(widget);
                    updateList();
                    break;
                }
            }
        }
    }

    public void onEventMainThread(Draft answer) {
        if (getActivity() != null && isAdded() && user != null && answer != null) {
            // The swipe indicator is turned off for any Draft while the fragment is attached, even
            // one for another user, before the user id is matched.
            refreshLayout.setRefreshing(false);
            if (user.getId().equals(answer.text)) {
                if (answer.isActive())
                    onPostsSuccess(answer);
                else
                    onPostsFailure(answer);
            }
        }
    }
}
