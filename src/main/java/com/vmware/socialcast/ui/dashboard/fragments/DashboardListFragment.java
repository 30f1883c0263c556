/*
 * Lists the cached message streams in an expandable list with every group expanded, and turns a
 * click on a stream entry into a posted Badge event. The list is built from CacheManager when the
 * activity is created and again whenever a Shell or Card event arrives, each time only if the
 * session is logged in. EventBus registration spans onCreateView to onDestroyView, so those events
 * are handled only while the view exists.
 */
package com.vmware.socialcast.ui.dashboard.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixlerio.R;
import com.vmware.ixlerio.placeholder.Shell;
import com.vmware.ixlerio.entity.Badge;
import com.vmware.ixlerio.entity.Card;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.dashboard.adapters.DashboardExpandableAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DashboardListFragment extends Fragment {
    private ExpandableListView listView;
    private DashboardExpandableAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard_dashboard, container, false);

        final FragmentActivity activity = getActivity();

        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        listView = (ExpandableListView) rootView.findViewById(R.id.dashboardListView);
        // Indicator bounds are measured against a fixed 320 dp width, placing the indicator
        // between 60 dp and 10 dp from its right edge; at 2 px per dp that is 520 to 620 px.
        // Before API 18 only the absolute setIndicatorBounds exists, and newer versions use the
        // start/end-relative form.
        int width = (int) DisplayUtils.dpToPx(activity, 320.0F);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            listView.setIndicatorBounds(width - (int) DisplayUtils.dpToPx(activity, 60.0F),width - (int) DisplayUtils.dpToPx(activity, 10.0F));
        else
            listView.setIndicatorBoundsRelative(width - (int) DisplayUtils.dpToPx(activity, 60.0F),width - (int) DisplayUtils.dpToPx(activity, 10.0F));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only children whose class is exactly MessageStream post a badge, so subclasses
                // are skipped; the click is reported as handled in every case.
                Object object = adapter.getChild(groupPosition, childPosition);
                Object clicked = object;
                if (clicked.getClass() == MessageStream.class) {
                    Badge badge = new Badge(Badge.TYPE_STREAM);
                    MessageStream stream = (MessageStream) clicked;
                    badge.setTitle(stream.getId());
                    // The subtitle is set only when both the message and its status exist.
                    if (stream.getMessage() != null && stream.getMessage().getStatus() != null)
                        badge.setSubtitle(stream.getMessage().getStatus());
                    EventBus.getDefault().post(badge);
                }
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(SessionManager.getInstance().isLoggedIn()) {
            loadSections();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Needs both cached streams and the current account; if either is missing, the list keeps
     * whatever adapter it had. Each successful call builds a new adapter and then expands all of
     * its groups.
     */
    private void loadSections() {
        final ArrayList<MessageStream> streams = CacheManager.getInstance().getStreams();
        final GroupFlags currentAccount = CacheManager.getInstance().getCurrentAccount();

        if (streams != null && currentAccount != null) {
            adapter = new DashboardExpandableAdapter(getActivity(), streams, currentAccount);
            listView.setAdapter(adapter);

            //Expand all sections
            final int groups = adapter.getGroupCount();
            for (int i = 0; i < groups ; i++)
                listView.expandGroup(i);

        }
    }

    public void onEventMainThread(Shell shell) {
        refreshIfLoggedIn();
    }

    public void onEventMainThread(Card card) {
        refreshIfLoggedIn();
    }

    private void refreshIfLoggedIn() {
        if(SessionManager.getInstance().isLoggedIn())
            loadSections();
    }
}
