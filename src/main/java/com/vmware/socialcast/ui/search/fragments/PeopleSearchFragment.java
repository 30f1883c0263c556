/*
 * Searches people: search checks the text and asks a background service for matching users, and
 * the answer arrives as a section event on the main thread while the fragment is resumed. A
 * matching section either shows the empty state or replaces the list with a new adapter, and
 * tapping a row opens that user's profile.
 */
package com.vmware.socialcast.ui.search.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.ui.search.adapters.UserSearchAdapter;
import com.vmware.socialcast.ui.user.UserSection;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;

import de.greenrobot.event.EventBus;

public class PeopleSearchFragment extends BaseSearchFragment {

    private UserSearchAdapter adapter;

    public PeopleSearchFragment() {
        super();
        title = "People";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_people, container, false);

        listView = (ListView) view.findViewById(R.id.searchPeopleListView);
        progressView = (ProgressBar) view.findViewById(R.id.searchPeopleLoadingView);
        noResultView = (TextView) view.findViewById(R.id.searchPeopleNoResultView);

        hideAll();

        // Handle list view item clicked
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only rows whose user is a User2 open a profile, which receives that user's id;
                // any other row ignores the tap.
                User item = adapter.getUser(position);

                if(item instanceof User2) {
                    User2 user = (User2) item;
                    // when user is clicked, show user details page
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
                    getActivity().startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void search(String q) {
        Activity activity = getActivity();
        // Requires an attached activity and at least three characters after trimming, e.g. " jo "
        // trims to "jo" and sends nothing.
        if(activity != null && !TextUtils.isEmpty(q) && q.trim().length() >= 3) {
            showLoading();
            Intent intent = DataUpdateService.createSearchUserIntent(activity, q);
            activity.startService(intent);
        }
    }

    public void onEventMainThread(UserSection section) {
        FragmentActivity activity = getActivity();
        // The section's name must equal the current query, so sections from earlier searches are
        // dropped and setQuery must hold the same text as the search.
        if(activity != null && section.name.equals(this.query)) {

            // Only counts of -1 and 1 change the screen; any other count, such as 0 or 2, matches
            // no case and leaves the views as they were.
            switch(section.count) {
                case -1:
                    showEmpty();
                    break;
                case 1:
                    showResults();

                    // A new adapter built from the section's users replaces the previous one.
                    adapter = new UserSearchAdapter(activity, section.users);
                    listView.setAdapter(adapter);
                    break;
            }

        }
    }
}
