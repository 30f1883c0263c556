/*
 * Lets the user search for users and pick several of them as thanks recipients, shown as removable
 * tokens in a token input box. Each non-empty text change starts a SearchTask, which calls search
 * to run an asynchronous user search on the IxlerioApi. The results are parsed into two lists and
 * handed to a RecipientSelectorAdapter, whose toggle callback adds or removes tokens. Replies
 * whose query no longer matches the current query field are dropped. Selections live in
 * selectedRecipients, which outlasts the view, so restoreTokens rebuilds the tokens when the view
 * is created again.
 */
package com.vmware.ixlerio.ui.thanks.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;
import com.vmware.socialcast.ui.common.widgets.SocialChatUserTokenTextInputView;
import com.vmware.socialcast.ui.common.widgets.SocialChatUserTokenTextInputView.TokenDeleteListener;
import com.vmware.socialcast.ui.search.fragments.BaseSearchFragment;
import com.vmware.socialcast.ui.thanks.supportClasses.RecipientSelectorAdapter;
import com.vmware.socialcast.ui.thanks.supportClasses.RecipientSelectorAdapter.RecipientListener;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientFragment extends BaseSearchFragment implements TokenDeleteListener {

	private SocialChatUserTokenTextInputView searchBox;
	private List<Object> results;
	private RecipientSelectorAdapter resultsAdapter;
	private Activity activity;
	private LinearLayout inputBackground;
	private Button clearButton;
	/**
	 * Set when a token is added, so the empty-text callback caused by clearing the input does not
	 * reset the clear button and search icon.
	 */
	private boolean tokenAdded;
	private Drawable searchIcon;

	/**
	 * getSelectedRecipients returns this same list, so callers see later additions and removals.
	 */
	private ArrayList<User2> selectedRecipients = new ArrayList<User2>();
	private User2 recipient;

	public RecipientFragment() {
		title = "";
	}

	public User2 getRecipient() {
		return recipient;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();

		View view = inflater.inflate(R.layout.fragment_thanks_recipient,
				container, false);

		searchBox = (SocialChatUserTokenTextInputView) view
				.findViewById(R.id.thanksRecipientSearchBox);
		listView = (ListView) view.findViewById(R.id.thanksRecipientListView);
		progressView = (ProgressBar) view
				.findViewById(R.id.thanksRecipientLoadingView);
		noResultView = (TextView) view
				.findViewById(R.id.thanksRecipientNoResultView);
		clearButton = (Button) view.findViewById(R.id.clearText);

		searchBox.getTextInput().setHint(
				getResources().getString(R.string.search_hint_user));

		searchBox.setTokenDeleteListener(this);
		searchBox.requestFocus();
		searchBox.getTextInput().setCursorVisible(true);

		searchIcon = getActivity().getResources().getDrawable(
				R.drawable.icon_search);
		searchBox.getTextInput().setCompoundDrawablesWithIntrinsicBounds(
				searchIcon, null, null, null);

		hideAll();

		selectionListener = new RecipientListener() {
			@Override
			public void onRecipientToggled(User2 item) {
				// A flagged user who is not yet in the list is added; every other toggle removes
				// the user. For example, a toggle for a flagged, unlisted user adds a token,
				// clears the typed text and hides the clear button and search icon.
				if (item.isFlagged() && !selectedRecipients.contains(item)) {
					selectedRecipients.add(item);
					searchBox.addToken(item);
					tokenAdded = true;
					searchBox.clearTextInput();
					clearButton.setVisibility(View.GONE);
					searchBox.getTextInput()
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									null, null);
				} else {
					selectedRecipients.remove(item);
					searchBox.removeToken(item);
					updateHint();
				}
			}
		};

		inputBackground = (LinearLayout) view
				.findViewById(R.id.add_users_suggestion_user_input_view_background);

		inputBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (RecipientFragment.this.isAdded()) {
					// getActivity returns null once the fragment is detached, so the keyboard is
					// shown only while the fragment is added.
					KeyboardUtils.showKeyboard(RecipientFragment.this.getActivity(),
							searchBox.getTextInput(),
							2);
				}
			}
		});

		searchBox.getTextInput().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = true;

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					result = false;

					if (KeyEvent.KEYCODE_DEL == event.getKeyCode()) {

						// Backspace in an empty input works in two steps: the first press selects
						// the last token, and the second removes the selected token and drops it
						// from selectedRecipients through onUserTokenRemoved. Returning true keeps
						// the key from reaching the text field.
						if (query != null && query.isEmpty()) {

							List<Token> tokens = searchBox.getTokens();
							if (tokens.size() > 0) {
								if (searchBox.getHasSelectedToken()) {
									User user = (User) searchBox
											.getSelectedToken().getValue();
									searchBox.removeToken(user);
									onUserTokenRemoved(user);

									searchBox.setHasSelectedToken(false);
								} else {
									Token current = tokens
											.get(tokens.size() - 1);
									searchBox.setSelectedToken(current);

									searchBox.setHasSelectedToken(true);
								}
								result = true;
							}
						}
					}

					// The back key is passed to the activity, but result stays false, so the event
					// continues on.
					if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
						getActivity().onBackPressed();
					}
				}

				return result;
			}
		});

		searchBox.setOnTextChangedListener(new TokenInputView.OnTextChangedListener() {
			@Override
			public void onTextChanged(final String s) {
				query = s.toString();

				if (TextUtils.isEmpty(query)) {
					// An empty text just after a token was added only clears the flag, which
					// leaves the icon hidden.
					if (tokenAdded) {
						tokenAdded = false;
					} else {
						clearButton.setVisibility(View.GONE);

						// The search icon comes back only when the box has no text and no tokens.
						if (selectedRecipients.size() == 0) {
							searchBox
									.getTextInput()
									.setCompoundDrawablesWithIntrinsicBounds(
											searchIcon, null, null, null);
						}
					}
				} else {
					clearButton.setVisibility(View.VISIBLE);
					searchBox
							.getTextInput()
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);

					// Every non-empty change starts a new task; stale replies are filtered later
					// by comparing queries.
					new SearchTask().execute(query);
				}
			}
		});

		if (selectedRecipients.size() > 0) {
			restoreTokens();
		}

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchBox.getTextInput().setText("");
				clearButton.setVisibility(View.GONE);

				if (selectedRecipients.size() == 0) {
					searchBox
							.getTextInput()
							.setCompoundDrawablesWithIntrinsicBounds(
									searchIcon, null, null, null);
				}
			}
		});

		return view;
	}

	private void restoreTokens() {
		for (User user : selectedRecipients) {
			searchBox.addToken(user);
		}

		searchBox.scrollBy(searchBox.getHeight(), 0);
		searchBox.getTextInput().requestFocus();
		searchBox.getTextInput().setCursorVisible(true);
	}

	/**
	 * Hides the soft keyboard for the search box's window; the composer calls this when it moves
	 * to the badge page.
	 */
	public void hideKeyboard() {
		((InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						searchBox.getWindowToken(),
						0);
	}

	/**
	 * Called from SearchTask off the UI thread, so the loading view is shown through
	 * runOnUiThread. The success callback parses the reply, and the failure callback shows the
	 * empty view only if this query is still current.
	 */
	@Override
	public void search(final String query) {
		// Show progress
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading();
			}
		});

		IxlerioApi config = SessionManager.getInstance().getOauthConfig();
		// oq keeps the query this request was made for; the field is reached as
		// RecipientFragment.this.query because the parameter shadows it.
		final String oq = query;
		config.searchAsync(query, Arrays.asList(IxlerioApi.SearchType.USER), new ResultTask() {

			@Override
			public void run() {
				handleSearchResults(oq, message);
			}
		}, new ResultTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (oq.equals(RecipientFragment.this.query)) {
							showEmpty();
						}
					}
				});
			}
		});
	}

	private void handleSearchResults(String oq, String message) {
		// A reply for an older query is ignored, so fast typing cannot show outdated results.
		if (oq.equals(query)) {
			final List<Object> people = new ArrayList<Object>();
			final List<Object> peopleMatching = new ArrayList<Object>();
			// results holds two nested lists, people then peopleMatching, and is passed to the
			// adapter in this shape.
			results = new ArrayList<Object>();
			results.add(people);
			results.add(peopleMatching);

			JSONArray array;
			try {
				JSONObject object = new JSONObject(message);
				array = object.getJSONArray("results");
				for (int i = 0; i < array.length(); i++) {
					// each result set has entries
					JSONObject jo = array.getJSONObject(i);
					JSONArray ja = jo.getJSONArray("entries");
					// The first result set fills people and every later set fills peopleMatching;
					// with three sets, for example, the second and third both go to
					// peopleMatching.
					List<Object> finalList = i == 0 ? people : peopleMatching;
					for (int j = 0; j < ja.length(); j++) {
						JSONObject entry = ja.getJSONObject(j);
						// Only entries typed User are parsed, from the raw JSON text of the entry.
						if (entry.optString("type").equals("User")) {
							User user = UserParser.parseUser(ja.getString(j));

							//remove self from results
							if (!user.getId().equals(CacheManager.getInstance().getCurrentUser().getId()))
							{
								finalList.add(user);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse error is only printed; users added before the error are still shown.
				e.printStackTrace();
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (people.size() > 0 || peopleMatching.size() > 0) {
						showResults();
					} else {
						showEmpty();
					}

					// A new adapter is built for each reply, replacing the list from any earlier
					// search.
					resultsAdapter = new RecipientSelectorAdapter(activity,
							results, selectionListener);
					listView.setAdapter(resultsAdapter);
				}
			});
		}
	}

	private RecipientListener selectionListener;

	public ArrayList<User2> getSelectedRecipients() {
		return selectedRecipients;
	}

	@Override
	public void onUserTokenRemoved(User user) {

		// Does nothing when no recipients are selected. Otherwise the user is unflagged and
		// removed, and the adapter is told so its rows update.
		if (selectedRecipients.size() > 0) {

			//remove token from resultsAdapter
			User2 recipient = (User2) user;
			recipient.setFlagged(false);
			selectedRecipients.remove(recipient);
			resultsAdapter.notifyDataSetChanged();
			resultsAdapter.notifyRecipientsChanged();

			updateHint();

			clearButton.setVisibility(View.GONE);
		}
	}

	private void updateHint() {

		// The hint and search icon come back only when the input is empty and no recipient is
		// selected; otherwise the icon is removed.
		if ((TextUtils.isEmpty(searchBox.getTextInput().getText()))
				&& selectedRecipients.size() == 0) {
			searchBox.getTextInput().setHint(
					getResources().getString(R.string.search_hint_user));

			searchBox.getTextInput().setCompoundDrawablesWithIntrinsicBounds(
					searchIcon, null, null, null);
		} else {
			searchBox.getTextInput().setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		}
	}
	
    private class SearchTask extends AsyncTask<String, Void, Void> {

	    @Override
	    protected Void doInBackground(String... params) {

	        // Runs search on a background thread; search posts its own UI updates back to the UI
	        // thread.
	        final String query = params[0];
			search(query);
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        searchBox.getTextInput().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	    }
	}
}
