/*
 * Shows a user's profile message stream in a swipe-to-refresh RecyclerView, using the cached
 * stream whose trimmed name equals the localized "sent" string, or the default stream if none
 * matches. Page loads are requested through SessionManager.loadStreamPage and come back as
 * EventBus events: a Note for this stream refills the adapter from the stream's recipients, and an
 * inactive Tag clears the loading state. onResume enqueues a subscription, a StreamHeader reply
 * starts a StreamUpdatesTask, and StreamDetails replies patch cached messages, reschedule polling
 * on mainHandler or reload page 1. The refreshing and loadingNextPage flags are shared by the
 * scroll listener, onRefresh and the load handlers to choose between replacing and setting the
 * list.
 */
package com.vmware.socialcast.ui.user.profile;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Note;
import com.vmware.ixlerio.entity.Tag;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Reaction;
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
import com.vmware.socialcast.ui.user.supportClasses.UserProfileEmptyStreamView;
import com.vmware.socialcast.ui.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserProfileStreamFragment extends BaseProfileFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * One per instance. The removeCallbacksAndMessages(null) call in onDestroy
     * drops only the delayed posts queued by this instance.
     */
    private Handler mainHandler = new Handler();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UserProfileEmptyStreamView emptyStreamView;
    private ProgressBar loadingView;
    private Reaction profileStream;
    private StreamAdapter2 streamAdapter;
    private RecyclerView.ItemAnimator itemAnimator;
    private LinearLayout footerView;
    /**
     * Starts at 1 for the first request in onCreateView and is overwritten by note.count on each
     * loaded page; the scroll listener stops paging when it is 0.
     */
    private int nextPage = 1;
    /**
     * Holds at most one update task; cancelStreamLoad and startStreamTask clear it before a
     * replacement is created.
     */
    private StreamUpdatesTask loadTask = null;
    /**
     * Stream id from the last successful StreamHeader, so a reconnect can restart updates directly
     * instead of subscribing again.
     */
    private String pendingStreamId;

    private LinearLayoutManager layoutManager;

    /**
     * Set by onRefresh and cleared by any scroll or by handleStreamLoaded; while true the next
     * loaded page replaces the list instead of being set.
     */
    private boolean refreshing = false;
    /**
     * Blocks a second page request while one is in flight and tells the load handlers to remove
     * the adapter's loading row.
     */
    boolean loadingNextPage = false;

    public UserProfileStreamFragment() {
        super();
        userId = "Sent";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_user_profile_stream, container, false);
        loadingView = (ProgressBar) v.findViewById(R.id.userProfileStreamLoadingView);
        emptyStreamView = (UserProfileEmptyStreamView) v.findViewById(R.id.userProfileStreamEmptyView);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.stream_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent);

        recyclerView = (RecyclerView) v.findViewById(R.id.stream_recyclerview);
        itemAnimator = recyclerView.getItemAnimator();

        ListDividerDecoration divider = new ListDividerDecoration(getActivity());
        recyclerView.addItemDecoration(divider);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        streamAdapter = new StreamAdapter2(getActivity());
        // Must come before setAdapter, because RecyclerView.Adapter throws if stable ids are
        // changed once observers are registered.
        streamAdapter.setHasStableIds(true);
        recyclerView.setAdapter(streamAdapter);

        createFooter(getActivity());

        // Assigned before the first page request and before EventBus registration, because every
        // event handler dereferences profileStream.
        profileStream = findSentStream();
        SessionManager.getInstance().loadStreamPage(profileStream.getId(), nextPage);

        EventBus.getDefault().register(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll drops a pending refresh, so a page arriving afterwards goes through
                // setMessages rather than replacing the list.
                refreshing = false;
                if (dy > 0) {
                    int totalItems = layoutManager.x();
                    int maxNum = layoutManager.H();
                    if ((totalItems + layoutManager.m()) >= maxNum) {
                        // We are actually reaching the bottom of the list
                        if ((nextPage) != 0) {
                            // Page number comes from the cached message count, assuming 10 per
                            // page: 25 recipients gives 25/10+1 = 3, so page 3 is requested; 0
                            // recipients gives page 1.
                            int numberOfPages = (profileStream.getRecipients().size() / 10) + 1;
                            if (numberOfPages > 0 && !loadingNextPage) {
                                if (!NetworkUtils.isNetworkConnected()) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Set before the request so later scroll callbacks skip;
                                    // cleared again in handleStreamLoaded or hideLoadingForStream.
                                    loadingNextPage = true;
                                    streamAdapter.addLoadingItem();
                                    SessionManager.getInstance().loadStreamPage(profileStream.getId(), numberOfPages);
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first keeps further events from reaching views that are being torn down;
        // cancelStreamLoad(true) then interrupts any running update task.
        EventBus.getDefault().unregister(this);
        cancelStreamLoad(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume enqueues a new subscription; its reply arrives as a StreamHeader event.
        fetchStream();
    }

    /**
     * Always asks for page 1; the full-screen spinner replaces the empty view only when the user
     * has no widgets, and offline it just stops the swipe spinner.
     */
    public void reloadStream() {
        if (NetworkUtils.isNetworkConnected()) {
            if (user.getWidgets().size() == 0) {
                emptyStreamView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            SessionManager.getInstance().loadStreamPage(profileStream.getId(), 1);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Note.text carries the stream id and Note.count the next page number. The recipients are
     * copied into a new list for the adapter. On a refresh the list is replaced and
     * recyclerView.a(0) is called; otherwise the loading row is removed, item animations are
     * turned off when layoutManager.m() exceeds 5 (restored from the saved animator otherwise),
     * and setMessages is called.
     */
    private void handleStreamLoaded(Note note) {
        String id = note.text;
        if (profileStream.getId().equals(id)) {
            nextPage = note.count;
            List<FeedItem> messages = new ArrayList<FeedItem>();
            messages.addAll(profileStream.getRecipients());

            int childCount = layoutManager.m();

            if (refreshing) {
                refreshing = false;
                streamAdapter.replaceMessages(messages);
                if (childCount >= 0) {
                    recyclerView.a(0);
                }
            } else {
                if (loadingNextPage) {
                    streamAdapter.removeLoadingItem();
                    loadingNextPage = false;
                }
                if (childCount > 5) {
                    recyclerView.setItemAnimator(null);
                } else {
                    recyclerView.setItemAnimator(itemAnimator);
                }
                streamAdapter.setMessages(messages);
            }
        }
    }

    /**
     * Only for this stream's id: hides the spinner and removes the loading row so paging can be
     * tried again.
     */
    private void hideLoadingForStream(Tag note) {
        String id = note.text;
        if (profileStream.getId().equals(id)) {
            loadingView.setVisibility(View.GONE);
            if (loadingNextPage) {
                streamAdapter.removeLoadingItem();
                loadingNextPage = false;
            }
        }
    }

    private void createFooter(Context context) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = (LinearLayout) inflater.inflate(R.layout.view_stream_footer, null,
                    false);
        }
    }

    /**
     * The first stream whose trimmed name matches wins and is cast to Reaction; with no match the
     * cache's default stream is used.
     */
    private Reaction findSentStream() {
        Reaction stream;
        List<MessageStream> streams = CacheManager.getInstance().getStreams();
        for (MessageStream s : streams) {
            if (getString(R.string.sent).equals(s.getName().trim())) {
                stream = (Reaction) s;
                return stream;
            }
        }
        // Fall back to the default stream
        stream = CacheManager.getInstance().getDefaultStream();
        return stream;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With confirm the task is always interrupted; otherwise only a task that has not started
     * (PENDING) is interrupted, and a running one is cancelled without interruption. A null or
     * already cancelled task returns early and is left in loadTask.
     */
    private void cancelStreamLoad(boolean confirm){
        if (loadTask == null || loadTask.isCancelled()) {
            return;
        }
        if (confirm) {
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

    private void fetchStream() {
        // Also runs from delayed posts, which can fire after the fragment is detached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Subscribes by profileStream's id; the outcome comes back as a StreamHeader event.
        SubscribeStreamTask task = new SubscribeStreamTask(profileStream.getId(), null, null);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    /**
     * Headers carry the stream id in subtitle. SUCCESS starts an update task for the id in title
     * and keeps it for reconnects. Any other value re-subscribes after 120000 ms (2 minutes).
     */
    public void onEventMainThread(StreamHeader header) {
        if (getActivity() == null || !isAdded() || !profileStream.getId().equals(header.subtitle)) {
            return;
        }
        if (StreamHeader.SUCCESS == header.getValue()) {
            pendingStreamId = header.title;
            startStreamTask(header.title);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStream();
                }
            }, 120000);
        }
    }

    /**
     * Soft-cancels first, then hard-cancels whatever is still held, which covers an already
     * cancelled task left by cancelStreamLoad's early return. The activity is passed through a
     * WeakReference and the task runs on NetworkRequestManager's callback executor.
     */
    private void startStreamTask(final String streamId) {
        cancelStreamLoad(false);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new StreamUpdatesTask(streamId, user.getId(), new WeakReference<>(getActivity()));
        loadTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
    }

    /**
     * Even a delay of 0 posts to the handler, so the task starts after the current event finishes;
     * the activity is checked again when the post runs.
     */
    private void loadStreamDelayed(final String streamId, int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    startStreamTask(streamId);
                }
            }
        }, delay);
    }

    /**
     * count -1 re-subscribes after 2 s. FAILURE polls again after 2 minutes, and 0 after 15 s.
     * Then the cache changes carried by the event are applied, and tags take priority over the
     * other fields.
     */
    public void onEventMainThread(StreamDetails streamDetails) {
        // Events for any other user, or those arriving after detach, are ignored.
        if (getActivity() == null
                || !isAdded()
                || user == null
                || !user.getId().equals(streamDetails.label)) {
            return;
        }
        if (streamDetails.count == -1) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStream();
                }
            }, 2000);
        } else {
            if (streamDetails.count == StreamDetails.FAILURE) {
                loadStreamDelayed(streamDetails.streamId, 120000);
            }
            if (streamDetails.count == 0) {
                loadStreamDelayed(streamDetails.streamId, 15000);
            }

            // Each tag is a message id removed from the cache; the list is redrawn and page 1
            // requested again.
            if (streamDetails.tags != null) {
                for (String tag : streamDetails.tags) {
                    Stream removedStream = CacheManager.getInstance().getMessagesById().get(tag);
                    CacheManager.getInstance().removeMessage(removedStream);
                }
                streamAdapter.notifyDataSetChanged();
                SessionManager.getInstance().loadStreamPage(profileStream.getId(), 1);
            } else {
                // An unread post on the author also triggers a page 1 reload, independent of the
                // other fields.
                if (streamDetails.author != null && streamDetails.author.unreadState.hasUnreadPost) {
                    SessionManager.getInstance().loadStreamPage(profileStream.getId(), 1);
                }
                if (streamDetails.attachments != null) {
                    streamAdapter.notifyDataSetChanged();
                } else if (streamDetails.properties != null) {
                    // Keys are message ids and values likers to add. A liker is added only if it
                    // is absent from the list and AppUtils.containsMember is false, and each
                    // addition raises sort order by one, e.g. 3 becomes 4.
                    for (Map.Entry<String, Liker> likeEntry : streamDetails.properties.entrySet()) {
                        String key = likeEntry.getKey();
                        Liker liker = likeEntry.getValue();
                        Stream stream = CacheManager.getInstance().getMessagesById().get(key);
                        if (stream != null && stream.getLikers() != null && !stream.getLikers().contains(liker)) {
                            if (!AppUtils.containsMember(stream, liker)) {
                                stream.getLikers().add(liker);
                                stream.setSortOrder(stream.getSortOrder() + 1);
                            }
                        }
                    }
                    streamAdapter.notifyDataSetChanged();
                } else if(streamDetails.reactions != null){
                    // Each triple is message id, liker id to remove and new sort order;
                    // Integer.valueOf throws on a non-numeric third label. The break removes only
                    // the first match and stops iterating the list just modified.
                    for (TextTriple r : streamDetails.reactions) {
                        Stream stream = CacheManager.getInstance().getMessagesById().get(r.getLabelA());
                        if (stream == null) {
                            continue;
                        }
                        stream.setSortOrder(Integer.valueOf(r.getLabelC()));
                        for (Liker liker : stream.getLikers()) {
                            if (liker.getId().equals(r.getLabelB())) {
                                stream.getLikers().remove(liker);
                                break;
                            }
                        }
                    }
                    streamAdapter.notifyDataSetChanged();
                } else if(streamDetails.replies != null){
                    streamAdapter.notifyDataSetChanged();
                    SessionManager.getInstance().loadStreamPage(profileStream.getId(), 1);
                }
            }
        }
    }

    /**
     * Only state 1 acts: it restarts updates for pendingStreamId at once, or subscribes again if
     * no header has succeeded yet.
     */
    public void onEventMainThread(ConnectionChangedEvent event) {
        if (event == null || event.state != 1) {
            return;
        }
        if (TextUtils.isEmpty(pendingStreamId)) {
            fetchStream();
        } else {
            loadStreamDelayed(pendingStreamId, 0);
        }
    }

    /**
     * Spinners stop for any Tag, whatever its stream; the stream-specific cleanup runs only for
     * inactive tags.
     */
    public void onEventMainThread(Tag responseMessage) {
        if (responseMessage != null) {
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            if (!responseMessage.isActive()) {
                hideLoadingForStream(responseMessage);
            }
        }
    }

    /**
     * Spinners stop for any Note; handleStreamLoaded then filters by stream id.
     */
    public void onEventMainThread(Note note) {
        if (note != null) {
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            handleStreamLoaded(note);
        }
    }

    @Override
    public void onRefresh() {
        // Set before reloadStream so the resulting page replaces the list, unless a scroll clears
        // it first.
        refreshing = true;
        reloadStream();
    }
}
