/*
 * Shows one message and its comments in a list, with a bottom pull-to-refresh, a composer toolbar
 * and subscribe or unsubscribe menu actions. When the view is created, the message id is read from
 * the host activity's intent. Any cached copy from CacheManager is shown, and a network task is
 * enqueued to load the message. Results come back as EventBus events on the main thread:
 * StreamEntry events update the list, StreamLabel events report subscription outcomes, and Group
 * events rebuild the list from the cache. The fields message and reloading are shared by the load
 * path, the event handlers and the menu, so a loaded message replaces the shown one instead of
 * being added twice.
 */
package com.vmware.ixlerio.ui.stream.fragments;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Group;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.Attachments;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.ui.common.widgets.SwipeRefreshLayoutBottom;
import com.vmware.socialcast.ui.common.widgets.ListDividerDecoration;
import com.vmware.socialcast.ui.dashboard.activities.PushNotificationLauncherActivity;
import com.vmware.socialcast.ui.stream.items.StreamEntry;
import com.vmware.socialcast.ui.stream.items.StreamLabel;
import com.vmware.socialcast.ui.stream.tasks.UnfollowStreamTask;
import com.vmware.socialcast.ui.stream.tasks.HideStreamTask;
import com.vmware.socialcast.ui.stream.tasks.LeaveStreamTask;
import com.vmware.socialcast.ui.stream.supportClasses.DetailComposerToolbarView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamAdapter;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

/**
 * Registered as the listener of its own bottom refresh layout in setupViews, and receives EventBus
 * events between onCreateView and onDestroyView.
 */
public class StreamHost extends Fragment implements SwipeRefreshLayoutBottom.OnRefreshListener {

    private RecyclerView recyclerView;
    private StreamAdapter adapter;
    private DetailComposerToolbarView composerToolbar;
    private ProgressBar progressBar;
    private SwipeRefreshLayoutBottom refreshLayout;
    // set by a pull-to-refresh or when the cached message is shown, so the loaded message replaces the one shown
    private boolean reloading = false;
    /**
     * Message being shown, and it may be null until a StreamEntry event finds it in the cache. Its
     * title serves as the key for loads, subscription tasks and drafts, and is compared with
     * entry.title.
     */
    private Message2 message;
    /**
     * Id from the launch intent, kept so a Group event can read the message from the cache again.
     */
    private String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Paired with the unregister in onDestroyView; the onEventMainThread methods only run
        // while the fragment is registered.
        EventBus.getDefault().register(this);
        View detailView = inflater.inflate(R.layout.fragment_stream_message_detail, container, false);

        if (getActivity() == null) {
            return null;
        }

        progressBar = (ProgressBar) detailView.findViewById(R.id.mProgressBar);

        Intent intent = getActivity().getIntent();

        // When launched from a notification, the notification is dismissed by the id passed in the
        // intent.
        if (intent.hasExtra("notification_id")) {
            // we can cancel notification here by obtaining the notification id
            int notificationID = intent.getIntExtra("notification_id", -1);
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationID);
        }

        messageId = intent.getStringExtra("UI_PARAMS_SELECTED_MESSAGE_ID");
        message = CacheManager.getInstance().getMessagesById().get(messageId);
        setupViews(detailView);


        // A normal launch shows the cached copy at once. A launch from a notification shows only
        // the progress bar until the load result arrives.
        if (!intent.hasExtra("notification_id") && !intent.hasExtra("UI_PARAMS_IS_FROM_NOTIFICATION")) {
            refreshViews();
        } else {
            showProgress();
        }

        // Runs in both cases; the result comes back as a StreamEntry event.
        loadMessage(messageId);
        PushNotificationLauncherActivity.cancelNotification(getActivity().getApplicationContext(), messageId);
        // Touching the list hides the soft keyboard. Returning false lets the RecyclerView still
        // handle the touch for scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (KeyboardUtils.isKeyboardVisible(getActivity()))
                    KeyboardUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        return detailView;
    }

    private void setupViews(View detailView) {
        composerToolbar = (DetailComposerToolbarView) detailView.findViewById(R.id.detailComposerToolbarView);
        refreshLayout = (SwipeRefreshLayoutBottom) detailView.findViewById(R.id.detail_main_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.accent);
        // Stays hidden until a commentable message is known.
        composerToolbar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) detailView.findViewById(R.id.detail_recyclerview);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new StreamAdapter(getActivity(), this);
        // Stable ids let the RecyclerView match item views across the adapter's reset, replace and
        // remove updates.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        composerToolbar.setVisibility(View.GONE);
    }

    /**
     * Called when a load result arrives. Unlike refreshViews, it never hides the toolbar; it only
     * shows the toolbar for a commentable message.
     */
    private void showMessageView() {
        progressBar.setVisibility(View.GONE);
        if (message != null && message.isCommentable()) {
            composerToolbar.setVisibility(View.VISIBLE);
            composerToolbar.setMessage(message);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the cached message before the network load returns. A message with no comments is not
     * added, and the progress bar stays until the result arrives. When the message is added,
     * reloading is set so the loaded copy replaces it.
     */
    private void refreshViews() {
        if (message != null) {
            if (message.isCommentable()) {
                composerToolbar.setVisibility(View.VISIBLE);
                composerToolbar.setMessage(message);
            } else {
                composerToolbar.setVisibility(View.GONE);
            }
            if (message.getComments().size() > 0) {
                adapter.addMessage(message);
                reloading = true;
            } else {
                showProgress();
            }

        } else {
            showProgress();
        }

    }

    /**
     * Does nothing when there is no id. With no network it only shows a toast and no event
     * follows, so callers must stop any refresh indicator themselves.
     */
    private void loadMessage(String messageId) {
        if (NetworkUtils.isNetworkConnected()) {
            if (messageId != null) {
                UnfollowStreamTask messageTask = new UnfollowStreamTask(messageId);
                NetworkRequestManager.getInstance().enqueue(messageTask);
            }

        } else {
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles load, edit and delete results; entry.title is the message key, so results for
     * another message are ignored. Position -1 reports errors by toast and position 1 updates the
     * list. For position 1, flags 0 resets, 1 appends, 2 and 3 remove items, and any other value
     * adds or replaces the whole message.
     */
    public void onEventMainThread(StreamEntry entry) {
        if (getActivity() == null)
            return;

        String updatedMessageId = entry.title;
        if (message != null) {
            if (!message.getTitle().equals(updatedMessageId))
                return;
        } else {
            // With nothing shown yet, the cache is read by the event's key. The result may still
            // be null, which the cases below treat as not found.
            message = CacheManager.getInstance().getMessagesById().get(updatedMessageId);
        }
        if (progressBar != null) {
            showMessageView();
        }
        // Stops a pull-to-refresh spinner whichever case follows.
        refreshLayout.setRefreshing(false);

        switch (entry.position) {

            // A missing message closes the screen. Flags 2 and 3 also need entry.type before their
            // error toast is shown.
            case -1:
                if (message == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else if (entry.flags == 2 && entry.type != null) {
                    showDeleteError();
                } else if (entry.flags == 3 && entry.type != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.detail_edit_failed), Toast.LENGTH_SHORT).show();
                } else if (entry.flags == 1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                if (entry.flags == 1) {
                    adapter.appendItems(message);
                } else if (entry.flags == 2 && entry.type != null) {
                    // entry.type is the id of the items removed from the list.
                    adapter.removeItemsWithId(entry.type);
                } else if (entry.flags == 3 && entry.type != null) {
                    adapter.removeMessageById(message,entry.type );
                } else if (entry.flags == 0) {
                    // Invalidating the menu makes onPrepareOptionsMenu read isSubscribed again
                    // from the reset message.
                    adapter.resetItems(message);
                    invalidateMenu();
                } else if (message != null) {
                    // Set by a pull-to-refresh or when the cached message is shown, so the loaded
                    // message replaces the displayed one instead of being added a second time.
                    if (reloading) {
                        adapter.replaceMessage(message);
                        reloading = false;
                    } else {
                        adapter.addMessage(message);
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                recyclerView.setVisibility(View.VISIBLE);
                break;
            // Other positions change no items, but the progress bar and spinner were already
            // updated above.
            default:
                break;
        }
    }

    private void invalidateMenu() {
        // Skips events that arrive once the fragment is no longer added to an activity.
        if (getActivity() != null && isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }


    @Override
    public void onRefresh() {
        reload();


    }

    /**
     * Sets reloading before the load so the result replaces the current item. Without network,
     * loadMessage only shows a toast, so the spinner is stopped here.
     */
    private void reload() {
        refreshLayout.setRefreshing(true);
        reloading = true;
        if (message != null) {
            loadMessage(message.getTitle());
            if (!NetworkUtils.isNetworkConnected()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }

    private void showDeleteError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.action_delete_failed), Toast.LENGTH_SHORT).show();
        }

    }
    public Message2 getMessage() {
        return message;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.detail_subscribe, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the subscribe and unsubscribe items is visible, chosen by
        // message.isSubscribed(); a null message counts as not subscribed.
        MenuItem item = menu.findItem(R.id.action_subscribe_message);
        MenuItem itemActionUnsubscribe = menu.findItem(R.id.action_unsubscribe_message);

        if (message != null && message.isSubscribed()) {
            item.setVisible(false);
            itemActionUnsubscribe.setVisible(true);
        } else {
            item.setVisible(true);
            itemActionUnsubscribe.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_subscribe_message:
                subscribe();
                break;
            case R.id.action_unsubscribe_message:
                unsubscribe();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The outcome arrives as a StreamLabel event, which shows a toast and refreshes the menu. A
     * missing message and a lost connection both show the network-failure toast.
     */
    private void subscribe() {
        if (getActivity() == null)
            return;
        if (message != null && NetworkUtils.isNetworkConnected()) {
            HideStreamTask task = new HideStreamTask(message.getTitle());
            NetworkRequestManager.getInstance().enqueue(task);
        } else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as subscribe, but enqueues a LeaveStreamTask.
     */
    private void unsubscribe() {
        if (getActivity() == null)
            return;
        if (message != null && NetworkUtils.isNetworkConnected()) {
            LeaveStreamTask task = new LeaveStreamTask(message.getTitle());
            NetworkRequestManager.getInstance().enqueue(task);
        } else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isPrimary picks the success or error toast. The menu is then invalidated so its items match
     * the current subscription state.
     */
    public void onEventMainThread(StreamLabel label) {
        if (label.isPrimary()) {
            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_LONG).show();
        }

        invalidateMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores unsent text. Drafts are stored by message title, and the draft's title holds
        // the text put back into the composer.
        LinkedHashMap<String, Attachments> drafts = CacheManager.getInstance().getDraftsById();
        if (drafts.size() != 0 && composerToolbar != null && message != null) {
            String key = message.getTitle();
            if (drafts.containsKey(key))
                composerToolbar.setDraftedText(drafts.get(key).getTitle());
        }

    }

    /**
     * An active group causes the message to be read from the cache again by the launch id, and the
     * list is rebuilt from it.
     */
    public void onEventMainThread(Group group) {
        if (group.isActive()) {
            message = CacheManager.getInstance().getMessagesById().get(messageId);
            adapter.resetItems(message);
        }
    }
}
