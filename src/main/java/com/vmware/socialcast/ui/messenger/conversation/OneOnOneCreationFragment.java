/*
 * Lets the user pick one person to talk to, either preselected by the caller or found by typing a
 * name into a search box. Each text change restarts a 315 ms timer, and only the text still
 * current when the user search replies is shown, split into followed people and everyone else.
 * Tapping a person enqueues a chat task when the current account has chat enabled, or otherwise a
 * task that resolves a conversation from the person's email. The outcome comes back as EventBus
 * events while the fragment is started; these open a conversation, the creation screen or a group
 * chat, and usually finish the host activity.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;
import com.vmware.socialcast.ui.group.groupresults.GroupFilter;
import com.vmware.socialcast.ui.group.groupresults.NamedTally;
import com.vmware.socialcast.ui.messenger.activities.ConversationCreationActivity;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.messenger.tasks.LoadCurrentUserTask;
import com.vmware.socialcast.ui.messenger.tasks.ResolveConversationTask;
import com.vmware.socialcast.ui.search.adapters.ChatPeopleSearchAdapter;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneOnOneCreationFragment extends Fragment {
    private EditText inputView;
    private ListView suggestionsView;
    private TextView noResultsView;
    private ChatPeopleSearchAdapter adapter;

    private ProgressBar loadingView;

    private Handler handler;
    private String query;

    /**
     * Used by onCreateView to hide the search box, and as the first choice when a conversation
     * must be created.
     */
    private User2 preselected;
    /**
     * Remembered only on the email path, so the creation screen can be opened for this person if
     * no conversation id comes back.
     */
    private User2 chosenUser;

    /**
     * Must be called before onCreateView runs, because that is where the input box is hidden for a
     * preselected user.
     */
    public void setPreselected(User2 preselected) {
        this.preselected = preselected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_socialchat_one_one_creation, container, false);

        inputView = (EditText) view.findViewById(R.id.conversationCreationUserInputView);
        noResultsView = (TextView) view.findViewById(R.id.no_results);
        // No user input is needed when a user is preselected
        if (preselected != null) {
            inputView.setVisibility(View.GONE);
        }

        handler = new Handler();

        suggestionsView = (ListView) view.findViewById(R.id.conversationCreationSuggestionView);
        loadingView = (ProgressBar) view.findViewById(R.id.conversationCreationSuggestionsLoadingView);
        loadingView.setVisibility(View.INVISIBLE);

        suggestionsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below leaves the touch to the list, so it still scrolls and
                // takes clicks after the keyboard is hidden.
                if (KeyboardUtils.isKeyboardVisible(getActivity())) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                return false;
            }
        });

        suggestionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = adapter.getItem(position);
                // The class must be exactly User2, so a subclass or any other item type in the
                // adapter is ignored.
                if (selectedItem.getClass().equals(User2.class)) {
                    User2 selectedUser = (User2) selectedItem;
                    // With no current account, or an account without chat, the email path is used.
                    if (CacheManager.getInstance().getCurrentAccount() != null && CacheManager.getInstance().getCurrentAccount().isChatEnabled()) {
                        startChatWith((User) selectedUser);
                        return;
                    } else {
                        startEmailConversation(selectedUser);
                        return;
                    }
                }
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // query keeps the trimmed text, which is also the text that is searched.
                // handleSearchResults shows results only when they match this text.
                query = s.toString().trim();
                scheduleSearch(query);
            }
        });

        return view;
    }

    /**
     * The id is also parsed into the dashboard selection position, using whatever default
     * parseLongOrDefault gives when it is not numeric.
     */
    private void openConversation(String conversationId) {
        if (getActivity() == null || !isAdded()) return;

        Intent intent = new Intent(getActivity(), MessengerActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversationId);
        ((SocialcastApplication) getActivity().getApplication()).getDashboardManager().setSelectionPosition(AppUtils.parseLongOrDefault(conversationId));
        startActivity(intent);
    }

    private void openCreation(User2 user) {
        Intent intent = new Intent(getActivity(), ConversationCreationActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
        startActivity(intent);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Drops any pending search so that no search starts while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleSearch(String query) {
        // Cancelling first means only the last text typed within 315 ms is searched; typing "ann"
        // quickly posts three runnables, and only the one for "ann" survives.
        handler.removeCallbacksAndMessages(null);
        // Delay searching so that not every text change causes a new search
        handler.postDelayed(new SearchRunnable(query), 315);
    }

    /**
     * Holds the text as it was when scheduled, so handleSearchResults can compare it with the
     * field that later typing overwrites.
     */
    class SearchRunnable implements Runnable {
        private String query;

        SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            search(query);
        }
    }

    public void search(final String query) {
        // Fewer than three characters clears the screen instead of searching: "ab" calls
        // hideResults and sends no request.
        if (!TextUtils.isEmpty(query) && query.length() >= 3) {
            if (NetworkUtils.isNetworkConnected()) {
                SessionManager.getInstance().getOauthConfig().searchAsync(query, Arrays.asList(IxlerioApi.SearchType.USER), new ResultTask() {
                    @Override
                    public void run() {
                        // The reply may arrive off the UI thread, so handleSearchResults posts its
                        // view changes to the UI thread.
                        handleSearchResults(query, result);
                    }
                }, new ResultTask() {
                    @Override
                    public void run() {
                        // The second callback hides the spinner and shows the list again, leaving
                        // it with its previous results.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.INVISIBLE);
                                    suggestionsView.setVisibility(View.VISIBLE);
                                }
                            }));
                        }
                    }
                });

                // The spinner and the hidden list stay until one of the two callbacks changes
                // them.
                showLoading();
            } else {
                Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.INVISIBLE);
            }
        } else {
            hideResults();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the onEventMainThread handlers
        // receive events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void startChatWith(User user) {
        if (getActivity() == null || !isAdded()) return;

        // The task runs in the request queue, and this method shows no spinner for it.
        final LoadCurrentUserTask task = new LoadCurrentUserTask(user);
        NetworkRequestManager.getInstance().enqueue(task);
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void startEmailConversation(User2 user) {
        if (getActivity() == null || !isAdded()) return;

        String email = null;
        // The first parameter named "email" is used; a user without one leaves chosenUser
        // unchanged and starts nothing.
        for (BasicNameValuePair pair : user.getParams()) {
            if (pair.getName().equals("email")) {
                email = pair.getValue();
                break;
            }
        }


        if (email != null) {
            // Set before the task is queued, so it is in place when the resulting NamedTally event
            // is handled.
            chosenUser = user;
            final ResolveConversationTask task = new ResolveConversationTask(email);
            NetworkRequestManager.getInstance().enqueue(task);
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null conversation id opens the creation screen for the preselected or chosen user. The host activity
     * finishes in both cases.
     */
    public void onEventMainThread(NamedTally namedTally) {

        if (getActivity() == null || !isAdded()) return;

        // The event's name carries the resolved conversation id; null means no conversation exists
        // yet.
        final String conversationId = namedTally.name;
        // GONE here, unlike INVISIBLE elsewhere, so the spinner also stops taking layout space.
        loadingView.setVisibility(View.GONE);
        if (conversationId != null) {
            openConversation(conversationId);
        } else {
            // A preselected user wins over one picked from the results.
            openCreation(preselected != null ? preselected : chosenUser);
        }

        getActivity().finish();
    }

    private void showLoading() {
        noResultsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
    }

    private void hideResults() {
        loadingView.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * filter is the text this search was made for, and json is the raw search reply.
     */
    private void handleSearchResults(String filter, String json) {
        if (getContext() == null) {
            return;
        }

        final String peopleFollowing = getContext().getString(R.string.people_you_follow);
        // Stale replies are dropped: if a search for "ann" returns after the box already says
        // "anna", nothing is shown.
        if (filter.equals(query)) {

            User2 currentUser = CacheManager.getInstance().getCurrentUser();
            final List<User> following = new ArrayList<User>();
            final List<User> company = new ArrayList<User>();
            final List<Object> sections = new ArrayList<Object>();
            // The adapter gets both lists in this order, followed people first, even when one list
            // is empty.
            sections.add(following);
            sections.add(company);

            try {
                JSONObject obj = new JSONObject(json);
                JSONArray results = obj.getJSONArray("results");
                for (int j = 0; j < results.length(); j++) {
                    JSONObject section = results.getJSONObject(j);
                    String heading = section.getString("heading");
                    JSONArray entries = section.getJSONArray("entries");
                    for (int i = 0; i < entries.length(); i++) {
                        // optString gives an empty string for a missing type, so such entries are
                        // skipped along with non-user ones.
                        String type = entries.getJSONObject(i).optString("type");
                        if (type.equals("User")) {
                            final User user = UserParser.parseUser(entries.getString(i));
                            // Filter out CurrentUser info
                            if (!user.getId().equals(currentUser.getId())) {
                                // A section goes to the followed list only when its heading equals
                                // the localized people-you-follow text; every other heading goes
                                // to the second list.
                                if (peopleFollowing.equals(heading)) {
                                    following.add(user);
                                } else {
                                    company.add(user);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {

            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (following.size() == 0 && company.size() == 0) {
                            noResultsView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.INVISIBLE);
                            suggestionsView.setVisibility(View.INVISIBLE);
                        } else {
                            // A new adapter is built for each shown result set, and the click
                            // listener reads this field, so clicks match the displayed list.
                            adapter = new ChatPeopleSearchAdapter(getActivity(), sections);
                            suggestionsView.setAdapter(adapter);
                            noResultsView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.INVISIBLE);
                            suggestionsView.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }
        }
    }

    /**
     * kind 1 opens the group chat and finishes the host activity, kind -1 shows the event's label
     * in a toast, and any other kind is ignored.
     */
    public void onEventMainThread(GroupFilter groupFilter) {
        if (getActivity() == null) return;

        switch (groupFilter.kind) {
            case 1:
                if (getActivity() == null || !isAdded()) return;

                final Intent intent = new Intent(getActivity(), SocialChatGroupActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupFilter.message.getId());

                final boolean presence = groupFilter.selected;
                // The presence extra is added only when the unread flag is set, and it is then 1
                // or 0 from the selected flag.
                if (groupFilter.unread) {
                    intent.putExtra("UI_PARAMS_PRESENCE", presence ? 1 : 0);
                }
                ((SocialcastApplication) getActivity().getApplication()).getDashboardManager().setSelectionPosition(AppUtils.parseLongOrDefault(groupFilter.message.getId()));
                startActivity(intent);

                getActivity().finish();

                break;
            case -1:
                Toast.makeText(getActivity(), groupFilter.label, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }
}
