/*
 * Shows the user's conversations in a pull-to-refresh list that loads further pages as the user
 * scrolls. refresh asks SessionManager for page 1. When the cache is empty or the offline view is
 * showing, it also reloads the cache on a background thread and shows a spinner; otherwise it
 * keeps the list visible. Replies arrive as Flag events: an active one rebuilds the adapter from
 * CacheManager's conversations in populateList, and an inactive one only clears loading state in
 * finishLoadMore. loading, pendingRefresh and lastPage carry state between the request and these
 * handlers. The fragment is on the EventBus from onCreate to onDestroy, and its host activity must
 * implement NavigationListener.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Flag;
import com.vmware.ixlerio.entity.Cursor2;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.succubus.addons.adapters.PullToRefreshListView;
import com.vmware.socialcast.ui.common.list.CommonListView;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.messenger.dto.LeaveConversationEvent;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.messenger.supportClasses.ConversationListAdapter;
import com.vmware.socialcast.ui.stream.supportClasses.EndlessScrollListener;
import com.vmware.socialcast.ui.utils.UserStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ConversationListFragment extends Fragment implements View.OnClickListener {

    /**
     * Serves both as the request size and as the divisor that turns the cached count into the next
     * page number.
     */
    private static final int PAGE_SIZE = 10;

    private ConversationListAdapter adapter;

    private CommonListView listView;
    private NoNetworkConnectionView noConnectionView;
    private ProgressBar loadingView;
    private LinearLayout footerView;

    /**
     * pendingRefresh marks a refresh made over a filled list, whose pull header must be animated
     * back on reply. lastPage copies Flag.enabled and stops further page requests. loading blocks
     * a second refresh until a Flag reply arrives.
     */
    private boolean pendingRefresh = false;
    private boolean lastPage = false;
    private boolean loading = false;

    private ImageButton backButton;
    private ImageButton addButton;
    private TextView myChatLabel;

    private final EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public void onEndReached() {
            // This loads only when isAccountReady() is false and lastPage is false. The footer
            // shows progress until populateList or finishLoadMore removes it.
            if (!isAccountReady() && !lastPage) {
                listView.addFooterView(footerView);
                // The next page follows from the cached count by integer division. With 20 cached
                // conversations it is 20/10+1 = 3; with 25 it is also 3.
                int currentSize = CacheManager.getInstance().getConversations().size();
                int page = (currentSize / PAGE_SIZE) + 1;
                SessionManager.getInstance().loadConversations(page, PAGE_SIZE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // No view is built while the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_conversation_list, container, false);

        noConnectionView = (NoNetworkConnectionView) root.findViewById(R.id.conversationListNoConnectionView);
        listView = (CommonListView) root.findViewById(R.id.conversationListView);
        loadingView = (ProgressBar) root.findViewById(R.id.conversationListLoadingView);

        // Inflated once and reused, since onEndReached adds it and populateList or finishLoadMore
        // removes it.
        inflateFooter(getActivity());

        noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
            @Override
            public void onRetry() {
                refresh();
            }
        });
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // - 1 because the listView contains the header
                Conversation conversation = (Conversation) adapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), MessengerActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversation.getConversationId());
                startActivity(intent);
            }
        });

        myChatLabel = (TextView) root.findViewById(R.id.my_chat);
        backButton = (ImageButton) root.findViewById(R.id.conversationListActionBarBackButton);
        backButton.setOnClickListener(this);
        addButton = (ImageButton) root.findViewById(R.id.add_chat);
        addButton.setOnClickListener(this);

        // Switches to white text and the alternate action bar icons when social chat is not
        // active.
        if (!UserStatus.isSocialChatActive()) {
            myChatLabel.setTextColor(Color.WHITE);
            backButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.actionbar_up));
            addButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.actionbar_newpm));
        }

        return root;
    }

    /**
     * Only redraws the current adapter for the matching code (position 1 here, result 1 below); no
     * data is reloaded.
     */
    public void onEventMainThread(LeaveConversationEvent event) {
        if (event.position == 1 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(MessengerEvent event) {
        if (event.result == 1 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false when there is no account or the account is private, true otherwise. onResume
     * and onEndReached act only on the false case.
     */
    private boolean isAccountReady() {
        GroupFlags currentAccount = CacheManager.getInstance().getCurrentAccount();
        if (currentAccount == null) {
            return false;
        } else if (currentAccount.isPrivate()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also requires a logged-in session, so no request goes out before sign-in.
        if (!isAccountReady() && SessionManager.getInstance().isLoggedIn()) {
            refresh();
        }
    }

    private void inflateFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.view_stream_footer, null, false);
    }

    /**
     * Does nothing while social chat is active with an attached activity, or while a request is
     * already running.
     */
    private void refresh() {
        if ((getActivity() != null && UserStatus.isSocialChatActive()) || loading) {
            return;
        }

        // Offline, only the retry view is shown; loading stays false so the retry button can call
        // refresh again.
        if (!NetworkUtils.isNetworkConnected()) {
            showNoConnection();
            return;
        }

        // An empty cache or the offline view means nothing usable is shown, so the cache is
        // reloaded and the spinner shown. Otherwise the list stays visible and the reply is
        // treated as a pull refresh.
        int count = CacheManager.getInstance().getConversations().size();
        if (count == 0 || noConnectionView.getVisibility() == View.VISIBLE) {
            loadCachedConversations();
            showLoading();
        } else {
            pendingRefresh = true;
            noConnectionView.setVisibility(View.GONE);
        }
        loading = true;
        // Always page 1. Later pages are requested only by onEndReached.
        SessionManager.getInstance().loadConversations(1, PAGE_SIZE);
    }

    /**
     * Runs on its own thread and is not awaited; refresh continues at once.
     */
    private void loadCachedConversations() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager.getInstance().loadConversations(0, null);
            }
        }).start();
    }

    private void showNoConnection() {
        noConnectionView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoading() {
        noConnectionView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        noConnectionView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * onClick casts the host activity to this type, so a host that does not implement it fails
     * with ClassCastException on those buttons.
     */
    public interface NavigationListener {
        public void onBack();

        public void onAddConversation();
    }

    /**
     * The adapter is rebuilt from the cache. The first visible index and its top offset are
     * captured before setAdapter so the scroll position can be restored. flag.enabled becomes
     * lastPage.
     */
    private synchronized void populateList(Flag flag) {
        // Cleared before the activity check so that a reply arriving during finishing still
        // unblocks refresh.
        loading = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Removes the footer that onEndReached added, if any.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        lastPage = flag.enabled;
        ArrayList<Conversation> entityList = CacheManager.getInstance().getConversations();
        int top = 0;
        int index = listView.getFirstVisiblePosition();
        View visibleView = listView.getChildAt(0);
        if (visibleView != null) {
            top = visibleView.getTop();
        }
        adapter = new ConversationListAdapter(getActivity(), entityList);
        listView.setAdapter(adapter);
        // Resets the endless listener so onEndReached can fire again for the rebuilt list.
        loadMoreListener.reset();
        if (pendingRefresh) {
            pendingRefresh = false;
            listView.animateHeaderToNormal();
        }
        // The offset is restored only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setSelectionFromTop(index, top);
        }
        showList();
    }

    /**
     * Failure path: the list keeps its data, and only the loading state, load-more footer and
     * pull header are cleared.
     */
    private void finishLoadMore() {
        loading = false;
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        loadMoreListener.reset();
        if (pendingRefresh) {
            pendingRefresh = false;
            listView.animateHeaderToNormal();
        }
        showList();
    }

    @Override
    public void onClick(View v) {
        // Routes the two action bar buttons to the host's NavigationListener.
        switch (v.getId()) {
            case R.id.conversationListActionBarBackButton:
                ((NavigationListener) getActivity()).onBack();
                break;
            case R.id.add_chat:
                ((NavigationListener) getActivity()).onAddConversation();
                break;
        }
    }

    /**
     * An active Flag means the conversations loaded; an inactive one means the load failed. A null
     * event is ignored.
     */
    public void onEventMainThread(Flag event) {
        if (event != null) {
            if (event.isActive()) {
                populateList(event);
            } else {
                finishLoadMore();
            }
        }
    }

    /**
     * Any non-null Cursor2 triggers refresh, still subject to refresh's guards.
     */
    public void onEventMainThread(Cursor2 event) {
        if (event != null) {
            refresh();
        }
    }

}
