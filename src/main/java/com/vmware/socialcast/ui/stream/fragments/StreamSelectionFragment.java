/*
 * Lets the user pick a stream and returns the choice to the calling activity. The view registers
 * on the bus, then starts the data service with its fetch-all-streams intent, and a MessagePage
 * with offset 1 hides the spinner and fills the list. A click on a row puts that stream's id in
 * the StreamId extra, sets RESULT_OK and finishes the activity.
 */
package com.vmware.socialcast.ui.stream.fragments;

import android.app.Activity;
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
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.stream.MessagePage;
import com.vmware.socialcast.ui.stream.items2.StreamItem;
import com.vmware.socialcast.ui.stream.renderers.StreamListAdapter;

import de.greenrobot.event.EventBus;

public class StreamSelectionFragment extends Fragment {

    private RecyclerView streamsList;
    private ProgressBar progressBar;
    private StreamListAdapter adapter;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stream_selection_fragment, container, false);

        streamsList = (RecyclerView) view.findViewById(R.id.streams_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        streamsList.setLayoutManager(linearLayoutManager);

        // The listener is an inner class, so it can reach getActivity() to set the result.
        adapter = new StreamListAdapter(getActivity(), new StreamSelectionListener());
        adapter.a(true);
        streamsList.setAdapter(adapter);
        // Registered before the service is started, so an early page is not missed; onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);

        Intent intent = DataUpdateService.createFetchAllStreamsIntent(getActivity());
        getActivity().startService(intent);

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pages with any other offset are ignored, so only the first page ever reaches the list.
     */
    public void onEventMainThread(final MessagePage page) {
        switch (page.offset) {
            case 1:
                showList();
                adapter.setItems(page.messages);
                break;
        }
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        streamsList.setVisibility(View.VISIBLE);
    }

    private class StreamSelectionListener implements StreamListAdapter.ItemClickListener {

        @Override
        public void onItemClick(ListItem item) {
            // Every row is cast to StreamItem; a row of another ListItem type would throw
            // ClassCastException.
            Reaction stream = ((StreamItem) item).getModel();
            Intent data = new Intent();
            data.putExtra("StreamId", stream.getId());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
