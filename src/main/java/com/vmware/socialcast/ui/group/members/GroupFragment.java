/*
 * Shows one group's message stream in a pull-to-refresh list that loads more pages as the user
 * scrolls. The group is found in CacheManager by the id or name in the arguments; if neither
 * resolves, the host activity is finished. refreshGroup and the end-of-list listener ask
 * SessionManager for pages, and the results come back as Badged events on the EventBus. Success
 * rebuilds the adapter from the group's recipients list and keeps the scroll position; failure
 * just clears the footer and the refresh header. refreshPending links a refresh request to the
 * result that finishes it.
 */
package com.vmware.socialcast.ui.group.members;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Badged;
import com.vmware.ixlerio.entity.Blank;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.succubus.addons.adapters.PullToRefreshListView;
import com.vmware.socialcast.ui.common.list.CommonListView;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.socialcast.ui.group.supportClasses.GroupStreamAdapter;
import com.vmware.ixlerio.ui.stream.supportClasses.EmptyStreamView;
import com.vmware.socialcast.ui.stream.supportClasses.EndlessScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers with the EventBus in onCreateView and unregisters in onDestroyView, so events arrive
 * only while a view exists.
 */
public class GroupFragment  extends Fragment{
    private GroupStreamAdapter adapter;
    private CommonListView listView;
    private ProgressBar loadingView;
    private EmptyStreamView emptyView;
    private NoNetworkConnectionView noConnectionView;
    private LinearLayout footerView;
    /**
     * Set when a refresh will end with the pull header still shown (a pull-to-refresh or an
     * offline attempt); the next load result animates the header back and clears it.
     */
    private boolean refreshPending = false;
    private Group2 group = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The check keeps repeated onCreateView calls on the same instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_group_group, container, false);
        createFooter(getActivity());

        listView = (CommonListView) view.findViewById(R.id.groupListView);

        loadingView =(ProgressBar)view.findViewById(R.id.groupLoadingView);
        emptyView = (EmptyStreamView) view.findViewById(R.id.groupNoMessageView);
        noConnectionView = (NoNetworkConnectionView) view.findViewById(R.id.groupNoConnectionView);

        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey("UI_PARAMS_SELECTED_GROUP_ID")) {
                String groupId = bundle.getString("UI_PARAMS_SELECTED_GROUP_ID");
                // The id lookup wins when both keys are present; the name lookup scans every
                // cached group.
                group = (Group2) CacheManager.getInstance().getGroupsById().get(groupId);
            } else if (bundle.containsKey("UI_PARAMS_SELECTED_GROUP_NAME")) {
                String groupName = bundle.getString("UI_PARAMS_SELECTED_GROUP_NAME");
                group = findGroupByName(groupName);
            }
        }
        if (group == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            // Unregisters by hand because returning null skips the normal view path, and the host
            // activity is finished.
            EventBus.getDefault().unregister(this);
            return null;
        }

        emptyView.setGroup(group);

        refreshGroup();
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGroup();
            }
        });
        noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
            @Override
            public void onRetry() {
                refreshGroup();
            }
        });

        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void createFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is only attached as a list footer while the next
        // page loads.
        footerView = (LinearLayout) inflater.inflate(R.layout.view_stream_footer, null, false);
    }



    private void showLoadingState() {
        listView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
    }

    private void showListState() {
        noConnectionView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void showNoConnectionState() {
        noConnectionView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void refreshGroup() {
        if (!NetworkUtils.isNetworkConnected()) {
            // Marks the refresh pending so the header is reset once a later load returns; the
            // retry button and Blank events call refreshGroup again.
            refreshPending = true;
            showNoConnectionState();
            return;
        }

        // Existing content stays visible during a pull-to-refresh
        if (group.getRecipients().size() == 0 || noConnectionView.getVisibility() == View.VISIBLE) {
            showLoadingState();
        } else {
            refreshPending = true;
            noConnectionView.setVisibility(View.GONE);
        }

        // Page 1 always reloads from the start; later pages come from the scroll listener.
        SessionManager.getInstance().loadGroupMessages(group.getId(), 1);
    }

    private final EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onEndReached() {
            // A stored page position of 0 is treated as no further page, so nothing is requested.
            int position2 = group.getPosition2();
            if (position2 == 0) {
                return;
            }

            // The footer shows while the page loads and is removed in both success and failure
            // handlers.
            listView.addFooterView(footerView);
            SessionManager.getInstance().loadGroupMessages(group.getId(), position2);
        }
    };
    private void handleLoadSuccess(Badged event) {
        // event.text carries the group id; results for other groups, or arriving after the
        // fragment is detached, are ignored.
        if (isAdded() && event.text.equals(group.getId())) {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }

            List messages;
            // The copy is taken while holding the recipients list's lock so the adapter gets a
            // fixed snapshot.
            synchronized (group.getRecipients()) {
                messages = new ArrayList<>(group.getRecipients());
            }


            int currentFirstVisibleItem = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(0);
            // The first row's top offset, for example -40 when it is scrolled 40 pixels up, is
            // saved before the new adapter resets the list.
            int currentFirstVisibleItemPixelFromTop = (view == null) ? 0 : view.getTop();
            adapter = new GroupStreamAdapter(getActivity(), messages);
            adapter.setGroup(group);

            listView.setAdapter(adapter);
            // Reset after every result so the end-of-list callback can fire again for the next
            // page.
            scrollListener.reset();

            if (refreshPending) {
                refreshPending = false;
                listView.animateHeaderToNormal();
            }

            // Restored whenever rows were shown, on Lollipop or newer.
            if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setSelectionFromTop(currentFirstVisibleItem, currentFirstVisibleItemPixelFromTop);
            }

            showListState();
            // An empty result hides the list and shows the empty-stream view instead.
            if (messages.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void handleLoadFailure(Badged event) {
        String failedGroupId = event.text;
        // A null or foreign group id ends handling here, leaving this fragment's loading state
        // unchanged.
        if (failedGroupId == null || !failedGroupId.equals(group.getId())) {
            return;
        }

        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }

        scrollListener.reset();
        if (refreshPending) {
            refreshPending = false;
            listView.animateHeaderToNormal();
        }
    }

    private Group2 findGroupByName(String groupName) {
        for (Group2 group : CacheManager.getInstance().getGroupsById().values()) {
            if (group.getTimestampText().equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    public void onEventMainThread(Badged event) {
        // isActive() selects between the success and failure paths.
        if (event != null) {
            if (event.isActive()) {
                handleLoadSuccess(event);
            } else {
                handleLoadFailure(event);
            }
        }
    }

    public void onEventMainThread(Blank event) {
        if (event != null) {
            refreshGroup();
        }
    }

}
