package com.vmware.socialcast.ui.group.members;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.group.groupresults.GroupPage;
import com.vmware.socialcast.ui.group.groupresults.GroupSetting;
import com.vmware.socialcast.ui.group.renderers.GroupMembersAdapter;
import com.vmware.socialcast.ui.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

/**
 * Searchable, paged list of groups to join. Pages are requested through GroupDataService and come
 * back as GroupPage events.
 */
public class GroupJoinFragment extends BaseGroupFragment implements TextWatcher, EndlessScrollListener.LoadMoreListener
{
	private EditText searchInput;

	private RecyclerView recyclerView;

	private ProgressBar progressBar;

	private TextView emptyText;

	private GroupMembersAdapter resultAdapter;

	private Handler handler;

	private MenuItem createMenuItem;

	/**
	 * Latest trimmed query. Pages returned for any other query are not added.
	 */
	private String query = "";

	/**
	 * Next page to request. Reset to 1 for each new query and incremented by every GroupPage of
	 * the matching group type.
	 */
	private int pageNumber = 1;

	private EndlessScrollListener scrollListener;

	/**
	 * True while a request is outstanding. onLoadMoreData skips while it is set, so only one page
	 * is fetched at a time.
	 */
	private boolean searching;

	private boolean privateGroup;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		handler = new Handler();
		// Paired with unregister in onDestroy, not with the view lifecycle.
		EventBus.getDefault().register(this);
		// Requires arguments; the flag decides which group type is requested and which results are
		// accepted.
		privateGroup = getArguments().getBoolean("UI_CREATE_GROUP_TYPE_PRIVATE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_group_join_existing, container, false);
		searchInput = (EditText) view.findViewById(R.id.searchInputView);
		recyclerView = (RecyclerView) view.findViewById(R.id.group_list);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		emptyText = (TextView) view.findViewById(R.id.no_user_found);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		resultAdapter = new GroupMembersAdapter(getActivity());
		resultAdapter.setHasStableIds(true);
		recyclerView.setAdapter(resultAdapter);
		scrollListener = new JoinScrollListener(this);
		recyclerView.a(scrollListener);
		searchInput.addTextChangedListener(this);
		// Initial load: page 1 with an empty query.
		requestGroups(query);
		return view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String query = s.toString().trim();
		onQueryChanged(query);
	}

	@Override
	protected void onPrepareData()
	{
	}

	@Override
	public void onLoadMoreData()
	{
		if (!searching && getActivity() != null && NetworkUtils.isNetworkConnected())
		{
			requestGroups(query);
			resultAdapter.showLoadingFooter();
		}
	}

	@Override
	public void onShowingLatestItem()
	{
	}

	private void requestGroups(String query)
	{
		emptyText.setVisibility(View.GONE);
		Intent intent = GroupDataService.createFetchGroupsIntent(getActivity(), pageNumber, query,
				privateGroup);
		getActivity().startService(intent);
		searching = true;
		// The full-screen spinner is used only for the first page; later pages rely on the loading
		// footer.
		if (resultAdapter.getItems().size() == 0)
		{
			showLoading();
		}
	}

	public void onEventMainThread(GroupPage result)
	{
		searching = false;
		if (privateGroup == result.hasMore)
		{
			// Incremented before the status check but only for the current query, so failed pages
			// advance it too while stale pages do not.
			if (query.equals(result.cursor))
			{
				pageNumber++;
			}
			if (1 == result.page && query.equals(result.cursor))
			{
				resultAdapter.addItems(result.messages);
				// The empty text appears only when the whole list is still empty after adding.
				if (resultAdapter.getItems().size() == 0)
				{
					resultAdapter.notifyDataSetChanged();
					emptyText.setVisibility(View.VISIBLE);
				}
			}
			searchInput.clearFocus();
			showResults();
		}
	}

	public void onEventMainThread(GroupSetting result)
	{
		// Statuses 1 and 7 update membership, 2 and 3 update requests, and 4, 5, 6 and 8 restore
		// the item and show a toast. Any other status is ignored.
		switch (result.value)
		{
		case 1:
			resultAdapter.updateVisibility(result.name, false, true);
			break;
		case 2:
			resultAdapter.updateFavorite(result.name, false, true);
			break;
		case 3:
			resultAdapter.updateFavorite(result.name, true, false);
			break;
		case 7:
			resultAdapter.updateVisibility(result.name, true, false);
			break;
		case 4:
			resultAdapter.resetState(result.name);
			showToast(R.string.error_joining_group);
			break;
		case 5:
			resultAdapter.resetState(result.name);
			showToast(R.string.error_requesting_group);
			break;
		case 6:
			resultAdapter.resetState(result.name);
			showToast(R.string.error_cancel_requesting_group);
			break;
		case 8:
			resultAdapter.resetState(result.name);
			showToast(R.string.error_leaving_group);
			break;
		}
	}

	private void showLoading()
	{
		recyclerView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void showResults()
	{
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancels a pending debounced search. Text typed just before pausing is not searched until
		// it changes again.
		handler.removeCallbacksAndMessages(null);
	}

	private void onQueryChanged(final String newQuery)
	{
		query = newQuery;
		// Debounce: each change cancels the pending search, so only text left unchanged for 315 ms
		// is searched. Two keystrokes 100 ms apart give one request.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// When offline, the list and page number stay as they were, but query already
				// holds the new text.
				if (!showNoNetworkIfOffline())
				{
					resultAdapter.getItems().clear();
					resultAdapter.notifyDataSetChanged();
					pageNumber = 1;
					requestGroups(newQuery);
				}
			}
		}, 315);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater)
	{
		getActivity().getMenuInflater().inflate(R.menu.group_creation_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu)
	{
		createMenuItem = menu.findItem(R.id.menu_group_create);
		// The create item is always disabled on this screen.
		createMenuItem.setEnabled(false);
		super.onPrepareOptionsMenu(menu);
	}

	private class JoinScrollListener extends EndlessScrollListener
	{
		public JoinScrollListener(EndlessScrollListener.LoadMoreListener listener)
		{
			super(listener);
		}

		@Override
		public void onScrollStateChanged(RecyclerView r, int newState)
		{
			super.onScrollStateChanged(r, newState);
			// Starting a drag hides the keyboard.
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
			{
				KeyboardUtils.hideKeyboard(getActivity());
			}
		}
	}
}
