/*
 * Searches the members of one group by the typed text. Each text change cancels the pending search
 * and, after a 315 ms pause, queues a GroupMemberSearchTask with NetworkRequestManager. Replies
 * arrive as MessagePage events over EventBus, and only those whose cursor equals the current
 * trimmed query refill the GroupMembersAdapter, so a late reply for older text cannot overwrite
 * newer results. Empty input, or the clear button, empties the list and hides the results area
 * together with the clear button.
 */
package com.vmware.socialcast.ui.group.members;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.ui.common.widgets.SCEditText;
import com.vmware.socialcast.ui.group.groupresults.MessagePage;
import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.group.list.SelectableUserItem;
import com.vmware.socialcast.ui.group.task.GroupMemberSearchTask;
import com.vmware.socialcast.ui.search.adapters.GroupMembersAdapter;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchMembersFragment extends Fragment {

    private RecyclerView suggestionsView;
    private TextView noResults;
    private GroupMembersAdapter adapter;
    private Handler handler;
    /**
     * Holds the raw, untrimmed input. Responses are matched against its trimmed form to drop
     * results for older text.
     */
    private String query = "";
    /**
     * Read from the arguments in onCreate and sent with every search task so results are scoped to
     * this group.
     */
    private String groupId;
    private SCEditText searchInput;
    private ProgressBar loadingView;
    /**
     * Shown once non-empty text is searched and hidden again by hideResults.
     */
    private ImageView clearButton;
    /**
     * Rows whose user is in this list are marked selected when results arrive.
     */
    private List<User> selectedUsers = new ArrayList<User>();

    public static SearchMembersFragment newInstance(String groupId) {
        Bundle data = new Bundle();
        data.putString("GroupId", groupId);

        SearchMembersFragment fragment = new SearchMembersFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy so MessagePage events reach onEventMainThread.
        EventBus.getDefault().register(this);

        groupId = getArguments().getString("GroupId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any debounced search still waiting; handler is created in onCreateView.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group_member_search, container, false);
        searchInput = (SCEditText) view.findViewById(R.id.search_member_text);
        searchInput.setCursorVisible(true);
        noResults = (TextView) view.findViewById(R.id.no_results);

        handler = new Handler();
        suggestionsView = (RecyclerView) view.findViewById(R.id.search_members_suggestion_view);
        loadingView = (ProgressBar) view.findViewById(R.id.search_members_suggestion_loading_view);
        loadingView.setVisibility(View.INVISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        suggestionsView.setLayoutManager(mLayoutManager);
        adapter = new GroupMembersAdapter(getActivity(), this);
        adapter.setHasStableIds(true);
        suggestionsView.setAdapter(adapter);
        // Starting to drag the result list hides the keyboard.
        suggestionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }

            }
        });

        clearButton = ((ImageView)view.findViewById(R.id.cancel_search));
        // Empties the input and hides the results area directly as well.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                hideResults();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //NO OP
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString();
                search(query.trim());
            }

            public void afterTextChanged(Editable s) {
                //NO OP
            }
        });

        return view;
    }

    /**
     * An empty cursor hides the results area. Example: after typing "jo" then "joh", a late reply
     * with cursor "jo" no longer equals "joh" and is ignored. A matching reply with page -1 and
     * nothing listed hides the results; otherwise it replaces the list, re-marks picked users and
     * shows the list or, when empty, the no-results text.
     */
    public void onEventMainThread(MessagePage result){

        if (TextUtils.isEmpty(result.cursor)) {
            hideResults();
        } else {
            if (result.cursor.equals(query.trim())) {
                if (result.page == -1 && adapter.getItems().size() == 0){
                    hideResults();
                } else {
                    adapter.getItems().clear();
                    adapter.addItems(result.users);
                    markSelected();
                    showSuggestions();

                    if (adapter.getItems().size() == 0) {
                        showNoResults();
                    }
                }
            }
        }

    }

    /**
     * Matches rows with contains, i.e. User.equals, and only ever sets rows selected.
     */
    private void markSelected() {

        for (AbstractSearchItem item : adapter.getItems()) {
            if (item instanceof SelectableUserItem) {
                User user = ((SelectableUserItem) item).getUser();
                if (selectedUsers.contains(user)) {
                    ((SelectableUserItem) item).setSelected(true);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacksAndMessages(null);
    }

    private void search(final String text) {

        // Offline, a toast is shown and nothing else happens, not even clearing.
        if (checkNetwork()) return;

        handler.removeCallbacksAndMessages(null);

        // Checks the trimmed text. Empty input clears the list and hides the results area
        // immediately, without a request.
        if (TextUtils.isEmpty(text)) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            hideResults();
            return;
        }

        // Any non-empty trimmed text brings back the clear button before the delayed search runs.
        clearButton.setVisibility(View.VISIBLE);

        // Debounce typing before sending the search request
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading();
                GroupMemberSearchTask task = new GroupMemberSearchTask(text, groupId);
                NetworkRequestManager.getInstance().enqueue(task);
            }
        }, 315);
    }


    /**
     * Spinner only: both the list and the no-results text are hidden while a search is in flight.
     */
    private void showLoading() {
        noResults.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides hiding the list, spinner and no-results text, this also hides the clear button, so
     * the empty-input state looks the same as before any search.
     */
    private void hideResults() {
        loadingView.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
        noResults.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Re-attaches the adapter before making the list visible, with spinner and no-results text
     * hidden.
     */
    void showSuggestions() {

        suggestionsView.setAdapter(adapter);
        noResults.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.VISIBLE);
    }

    void showNoResults() {

        noResults.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns true, after a short toast, only when attached and offline; callers treat true as the
     * signal to stop.
     */
    protected boolean checkNetwork() {
        boolean result = false;
        if (getActivity() != null && !NetworkUtils.isNetworkConnected()) {
            result = true;
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

}
