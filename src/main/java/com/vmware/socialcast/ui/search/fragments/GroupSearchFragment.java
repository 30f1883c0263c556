/*
 * Searches groups: search checks the text and starts a background service request, and the reply
 * comes back as an event on the main thread while the fragment is resumed. The JSON reply is
 * parsed into groups and shown through a fresh adapter, and tapping a row opens that group's
 * screen. The context field is set when the view is created and gates both search and result
 * handling, so neither does anything before onCreateView.
 */
package com.vmware.socialcast.ui.search.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.group.groupresults.GroupSearchResultEvent;
import com.vmware.socialcast.ui.search.adapters.GroupSearchAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchFragment extends BaseSearchFragment {

    private GroupSearchAdapter adapter;
    private Context context;

    public GroupSearchFragment() {
        super();
        title = "Groups";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_groups, container, false);

        // Kept so that search and the event handler can tell whether the view exists; it stays
        // null until this line runs.
        context = getActivity();

        listView = (ListView) view.findViewById(R.id.searchGroupsListView);
        progressView = (ProgressBar) view.findViewById(R.id.searchGroupsLoadingView);
        noResultView = (TextView) view.findViewById(R.id.searchGroupsNoResultView);

        hideAll();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Group2 item = adapter.getGroup(position);
                if(item instanceof Group2) {
                    Group2 group = (Group2) item;
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void search(String q) {
        // Queries shorter than three characters after trimming are ignored, e.g. "ab  " trims to
        // length 2 and starts no request; a finishing activity also blocks the search.
        if(context != null && !((Activity)context).isFinishing() && !TextUtils.isEmpty(q) && q.trim().length() >= 3) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            Intent intent = GroupDataService.createSearchGroupIntent(context, q);
            context.startService(intent);
        }
    }

    public void onEventMainThread(GroupSearchResultEvent event) {

        // Replies for any query other than the current one are dropped, so search alone is not
        // enough and setQuery must hold the same text.
        if(context != null && !((Activity)context).isFinishing() && event.query.equals(this.query)) {
            List<Group2> groups = new ArrayList<>();
            try {
                JSONObject rootJsonObject = new JSONObject(event.json);
                JSONArray array = rootJsonObject.getJSONArray("groups");
                for (int i = 0; i < array.length(); i++) {
                    String jsonString = array.getString(i);
                    Group2 group = new Group2(jsonString);
                    groups.add(group);
                }
            } catch (JSONException e) {
                // Fail silently...
            }

            if(groups.size() > 0) {
                showResults();
            } else {
                showEmpty();
            }

            // A new adapter is set even for an empty list, so the rows from an earlier query are
            // cleared.
            adapter = new GroupSearchAdapter(context, groups);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events reach this fragment only between onResume and onPause, so a reply that arrives
        // while it is paused is not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
