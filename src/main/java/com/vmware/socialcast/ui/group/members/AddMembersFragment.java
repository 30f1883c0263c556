/*
 * Lets the user pick users as tokens in a token input while suggestions are searched as they type.
 * Each text change schedules a fetch through GroupDataService after a 315 ms pause, and the reply
 * comes back as a MemberPage event over EventBus that refills the ChatUserSearchAdapter, with rows
 * for already picked users marked. toggleUser (row taps) and onUserTokenRemoved (token deletion)
 * keep selectedUsers, the tokens and the row selection flags in step, and each of them refreshes
 * the Save item so it is enabled only while something is picked. saveAndFinish hands the picked
 * ids back to the activity under "USER_IDS" with RESULT_OK.
 */
package com.vmware.socialcast.ui.group.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;
import com.vmware.socialcast.ui.common.widgets.SocialChatUserTokenTextInputView;
import com.vmware.socialcast.ui.group.groupresults.MemberPage;
import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.group.list.SelectableUserItem;
import com.vmware.socialcast.ui.search.adapters.ChatUserSearchAdapter;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddMembersFragment extends Fragment implements SocialChatUserTokenTextInputView.TokenDeleteListener {

    private RecyclerView suggestionsView;
    private TextView noResults;
    private ChatUserSearchAdapter adapter;
    private Handler handler;
    /**
     * Raw, untrimmed input; the backspace handler tests it for emptiness, while searches use its
     * trimmed form.
     */
    private String query = "";
    private SocialChatUserTokenTextInputView tokenInput;
    private ProgressBar progressBar;
    /**
     * Kept on the fragment rather than the view, so when onCreateView runs again with users
     * already picked, restoreTokens rebuilds their tokens.
     */
    private List<User> selectedUsers = new ArrayList<User>();
    private LinearLayout inputBackground;
    private MenuItem saveMenuItem;
    /**
     * Set by toggleUser when a token is added and the text is cleared; search consumes it on the
     * next empty query so the current suggestions stay on screen instead of being wiped.
     */
    boolean selectionChanged;
    private boolean showExternalUsers;

    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * The flag goes into the arguments, is read back in onCreate and is passed to every
     * suggested-users fetch.
     */
    public static AddMembersFragment newInstance(boolean showExternalUsers) {
        Bundle data = new Bundle();
        data.putBoolean("ShowExternalUsers", showExternalUsers);
        AddMembersFragment fragment = new AddMembersFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered from onCreate to onDestroy, so MemberPage events reach onEventMainThread for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
        showExternalUsers = getArguments().getBoolean("ShowExternalUsers");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any debounced fetch still waiting; handler is only created in onCreateView.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_socialchat_select_user, container, false);
        tokenInput = (SocialChatUserTokenTextInputView) view.findViewById(R.id.add_users_suggestion_user_input_view);
        tokenInput.setTokenDeleteListener(this);

        tokenInput.getTextInput().setCursorVisible(true);
        noResults = (TextView) view.findViewById(R.id.no_results);

        handler = new Handler();
        suggestionsView = (RecyclerView) view.findViewById(R.id.search_members_suggestion_view);
        progressBar = (ProgressBar) view.findViewById(R.id.search_members_suggestion_loading_view);
        progressBar.setVisibility(View.INVISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        suggestionsView.setLayoutManager(mLayoutManager);
        adapter = new ChatUserSearchAdapter(getActivity(), this);
        adapter.setHasStableIds(true);
        suggestionsView.setAdapter(adapter);
        // Starting to drag the suggestion list hides the keyboard so more rows are visible.
        suggestionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        inputBackground = (LinearLayout)view.findViewById(R.id.add_users_suggestion_user_input_view_background);
        // Tapping the area around the tokens forces the keyboard onto the text input; isAdded
        // avoids calling it without an activity.
        inputBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    KeyboardUtils.showKeyboard(getActivity(), tokenInput.getTextInput(), InputMethodManager.SHOW_FORCED);
                }
            }
        });

        tokenInput.getTextInput().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every non-down event is consumed here, so each key press is handled once, on
                // ACTION_DOWN.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                } else if (KeyEvent.KEYCODE_DEL == event.getKeyCode() && query.isEmpty()) {

                    // Backspace on an empty input first selects the last token, then removes it
                    List<Token> tokens = tokenInput.getTokens();
                    if (tokens.size() > 0) {

                        if (tokenInput.getHasSelectedToken()) {

                            Token token = tokenInput.getSelectedToken();
                            User user = (User) token.getValue();
                            tokenInput.removeToken(user);
                            // Unchecks the matching suggestion row, drops the user from
                            // selectedUsers and refreshes the Save item.
                            onUserTokenRemoved(user);
                            tokenInput.setHasSelectedToken(false);
                        } else {
                            Token token = tokens.get(tokens.size() - 1);
                            tokenInput.setSelectedToken(token);
                            tokenInput.setHasSelectedToken(true);
                        }

                        return true;
                    }
                } else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {

                    // The back key is passed to the activity and not consumed.
                    getActivity().onBackPressed();
                    return false;
                }

                // Other keys, and backspace while text remains or no tokens exist, go on to the
                // text field as usual.
                return false;
            }
        });

        tokenInput.setOnTextChangedListener(new TokenInputView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Example: input "  " leaves query non-empty, so backspace deletes a space rather
                // than a token, while search gets "" and treats it as empty.
                query = text.toString();
                search(query.trim());
            }


        });

        if (selectedUsers.size() > 0){
            restoreTokens();
        }

        return view;
    }

    /**
     * Re-adds a token for each remembered user, then focuses the text input with a visible cursor.
     */
    private void restoreTokens() {

        for (User user : selectedUsers){
            tokenInput.addToken(user);
        }

        tokenInput.scrollBy(tokenInput.getHeight(), 0);
        tokenInput.getTextInput().requestFocus();
        tokenInput.getTextInput().setCursorVisible(true);
    }


    /**
     * A page of -1 with nothing listed hides the whole results area; any other reply replaces the
     * list with members and pending users, re-marks picked users and shows either the list or the
     * no-results text when it ends up empty.
     */
    public void onEventMainThread(MemberPage page){

        if (page.page == -1 && adapter.getItems().size() == 0){
            hideResults();
        } else {
            adapter.getItems().clear();
            adapter.setResults(page.members, page.pending);
            markSelected();
            showSuggestions();

            if (adapter.getItems().size() == 0) {
                showNoResults();
            }
        }
    }

    /**
     * Matches rows to selectedUsers with contains, i.e. User.equals; it only sets rows selected
     * and never clears a flag.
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

    /**
     * Offline, checkNetwork shows a toast and the search stops here.
     */
    private void search(final String text) {

        if (checkNetwork()) return;

        // Cancelling the previous pending fetch debounces typing: typing "a", "ab", "abc" less
        // than 315 ms apart sends one fetch, for "abc".
        handler.removeCallbacksAndMessages(null);

        if (TextUtils.isEmpty(text)) {
            // The input was cleared after adding a token; keep the current suggestions
            if (selectionChanged){
                selectionChanged = false;
            } else {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // After the pause the spinner is shown and the service is started; its reply arrives as a
        // MemberPage event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading();
                Intent intent = GroupDataService.createFetchSuggestedUsersIntent(getActivity(), text, showExternalUsers);
                getActivity().startService(intent);
            }
        }, 315);
    }

    private void showLoading() {
        noResults.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
    }

    private void hideResults() {
        progressBar.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);
        noResults.setVisibility(View.GONE);
    }

    /**
     * Re-attaches the adapter before showing the list, hiding spinner and no-results text.
     */
    void showSuggestions() {

        suggestionsView.setAdapter(adapter);
        noResults.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.VISIBLE);
    }

    void showNoResults() {

        noResults.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        suggestionsView.setVisibility(View.INVISIBLE);

    }

    /**
     * Rejects a user whose id equals the id of any existing token, so one person can't be added
     * twice through separate User objects; with no tokens it returns true.
     */
    private boolean canAddToken(User user) {

        boolean result = true;
        List<Token> tokens = tokenInput.getTokens();

        for (Token token : tokens) {
            User2 userToken = (User2) token.getValue();
            if (userToken.getId().equals(user.getId())){
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Called with an adapter position. A selected row is unselected and its user removed from the
     * list and the tokens; an unselected row is selected only when canAddToken allows it, and then
     * the text input is cleared and selectionChanged set. Non-user rows change nothing but the
     * menu refresh.
     */
    public void toggleUser(int position) {

        AbstractSearchItem item = adapter.getItems().get(position);
        if (item instanceof SelectableUserItem) {
            SelectableUserItem userItem = (SelectableUserItem)item;

            User user = userItem.getUser();

            if (userItem.isSelected()) {
                userItem.setSelected(false);
                selectedUsers.remove(user);
                tokenInput.removeToken(user);
            } else if (canAddToken(user)) {
                userItem.setSelected(true);
                tokenInput.addToken(user);
                selectedUsers.add(user);
                selectionChanged = true;
                tokenInput.clearTextInput();
            }
        }

        updateMenu();

    }

    /**
     * Finds the row by reference equality with the removed token's user, unchecks it and redraws
     * only that row; the user is then removed from selectedUsers by equals even if no row matched.
     */
    @Override
    public void onUserTokenRemoved(User user) {

        for (int i = 0; i < adapter.getItems().size(); i++) {
            AbstractSearchItem item = adapter.getItems().get(i);
            if (item instanceof SelectableUserItem) {
                if (((SelectableUserItem) item).getUser() == user) {
                    ((SelectableUserItem) item).setSelected(false);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        selectedUsers.remove(user);
        updateMenu();
    }

    /**
     * saveMenuItem stays null until onPrepareOptionsMenu has run, so calls before that change
     * nothing.
     */
    public void updateMenu() {

        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(selectedUsers.size() > 0);
        }
    }

    protected boolean checkNetwork() {
        boolean result = false;
        if (getActivity() != null && !NetworkUtils.isNetworkConnected()) {
            result = true;
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.group_add_member_menu, menu);
    }

    /**
     * Caches the Save item for updateMenu; here it is only ever disabled, enabling is left to
     * updateMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        saveMenuItem = menu.findItem(R.id.menu_group_save_members);

        if (selectedUsers.size() == 0) {
            saveMenuItem.setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_group_save_members:
                saveAndFinish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Hides the keyboard, collects the ids of the picked users in the order they were picked and
     * finishes the activity with RESULT_OK; when the fragment is detached nothing happens.
     */
    public void saveAndFinish(){

        if (getActivity() != null){
            KeyboardUtils.hideKeyboardIfVisible(getActivity());
            ArrayList<String> ids = new ArrayList<String>();
            if (selectedUsers == null){
                getActivity().finish();
            }

            for(User user : selectedUsers){
                ids.add(user.getId());
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("USER_IDS", ids);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
