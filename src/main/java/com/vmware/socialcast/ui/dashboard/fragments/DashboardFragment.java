/*
 * Shows the signed-in user's header and a filterable list of memberships, driven by an
 * application-wide DashboardController. onActivityCreated fetches the controller, wires the
 * adapter to the shared sections list, starts a DataUpdateService request and then loads any
 * cached offline copy. Results come back as EventBus events handled on the main thread; these
 * store memberships in the controller and have it repopulate sections through the current filter.
 * The isUpdating flag keeps a second service request from starting until a MembershipPage or
 * MembershipBatch arrives or the fragment stops. onCreateView must run before onActivityCreated,
 * since the later steps use the views it finds.
 */
package com.vmware.socialcast.ui.dashboard.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.MainActivity;
import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.MembershipParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.dashboard.items.DashboardFilter;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.DashboardViewState;
import com.vmware.socialcast.ui.dashboard.items.MembershipBatch;
import com.vmware.socialcast.ui.dashboard.items.MembershipItem;
import com.vmware.socialcast.ui.dashboard.items.MembershipPage;
import com.vmware.socialcast.ui.dashboard.renderers.DashboardAdapter;
import com.vmware.socialcast.ui.group.groupresults.GroupJoinEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupSection;
import com.vmware.socialcast.ui.group.supportClasses.GroupOption;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.user.UserAvatarView;
import com.vmware.socialcast.ui.user.items.UserAvatarItem;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.Base64Util;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment implements View.OnClickListener, DashboardController.SelectionListener {

	private UserAvatarView avatarView;
	User2 currentUser;
	private TextView userNameView;
	private RecyclerView membershipsList;
	private ImageView filterButton;
	private ImageView favoriteFilterButton;
	private ImageView moreButton;
	private PopupWindow overflowMenu;
	private DashboardAdapter sectionAdapter;
	private ProgressBar progressBar;
	private TextView noResultsView;
	/**
	 * Obtained from the application rather than created here, so memberships and filter state
	 * outlive this fragment; the fragment is added as a listener in onActivityCreated and removed
	 * in onDestroy.
	 */
	private DashboardController dashboardModel;
	/**
	 * Builder taken from the controller; the favourite toggle and stream selection mutate it, and
	 * each population builds a fresh filter from it, so its settings persist between calls.
	 */
	private DashboardFilter.Builder sectionFilter;
	/**
	 * True from the moment a service request is started until a page or batch event arrives or
	 * onStop runs; requestUpdate and onResume skip starting another request while it is set.
	 */
	private boolean isUpdating;
	private SwipeRefreshLayout swipeRefresh;

	/**
	 * The same list instance is handed to the adapter and to every populateItems call, so both
	 * work on one collection.
	 */
	private List<DashboardItem> sections = new ArrayList<DashboardItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Guards against registering this subscriber twice, which EventBus rejects; the matching
		// unregister is in onDestroy.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_social_chat_dashboard, container, false);

		membershipsList = (RecyclerView) rootView.findViewById(R.id.all_memberships);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.all_memberships_refresh_layout);


		// Pull to refresh
		swipeRefresh.setColorSchemeResources(R.color.accent);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once; otherwise it keeps spinning
				// until a MembershipPage or MembershipBatch handler clears it, including when
				// requestUpdate does nothing because a request is already pending.
				if (!NetworkUtils.isNetworkConnected()) {
					Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
					swipeRefresh.setRefreshing(false);
				} else {
					requestUpdate();
				}
			}
		});

		avatarView = (UserAvatarView) rootView.findViewById(R.id.user_avatar);
		avatarView.setOnClickListener(this);

		userNameView = (TextView) rootView.findViewById(R.id.user_name);
		userNameView.setOnClickListener(this);

		filterButton = (ImageView) rootView.findViewById(R.id.filter);
		filterButton.setOnClickListener(this);

		favoriteFilterButton = (ImageView) rootView.findViewById(R.id.favorite_filter);
		favoriteFilterButton.setOnClickListener(this);

		moreButton = (ImageView) rootView.findViewById(R.id.dashboard_more);
		moreButton.setOnClickListener(this);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		noResultsView = (TextView) rootView.findViewById(R.id.no_results);

		return rootView;
	}

	/**
	 * Acts only when the offline-dashboard feature flag is on and a stored value exists. The
	 * preference string is Base64-decoded, parsed into sections, pushed into the controller and
	 * shown; any failure along the way is logged and leaves the current list untouched.
	 */
	private void loadOfflineDashboard() {
		if (FeatureFlags.isFeatureEnabled("FEATURE_OFFLINE_DASHBOARD")) {
			String offlineDashboardJSON = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("dashboardSectionJSON", null);
			if (offlineDashboardJSON != null){
				try {
					offlineDashboardJSON = Base64Util.decode(offlineDashboardJSON);
					List<Section> sections = MembershipParser.parseMemberships(offlineDashboardJSON, null);
					dashboardModel.setMemberships(sections);
					Logger.debug(DashboardFragment.class.getSimpleName(), "attempting offline load");
					loadSectionsFromModel();
				} catch (Exception e){
					Logger.error(DashboardFragment.class.getSimpleName(), "unable to load");
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag here lets the next onResume start a fresh update even if the earlier
		// request never produced an event.
		isUpdating = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// dashboardModel is still null if onActivityCreated never ran, hence the check.
		if (dashboardModel != null)
			dashboardModel.removeListener(this);
	}

	/**
	 * Called from both onActivityCreated and onResume. It re-reads the builder from the controller
	 * each time, forces header and footer on, and syncs the favourite button to the builder's
	 * active-only flag.
	 */
	private void initFilter() {
		sectionFilter = dashboardModel.getFilterBuilder();
		sectionFilter.setShowHeader(true);
		sectionFilter.setShowFooter(true);
		favoriteFilterButton.setSelected(sectionFilter.getActiveOnly());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		dashboardModel = ((SocialcastApplication) activity.getApplication()).getDashboardManager();
		dashboardModel.addListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		membershipsList.setLayoutManager(layoutManager);

		initFilter();

		sectionAdapter = new DashboardAdapter(activity, sections, false, this);
		sectionAdapter.setSelectionEnabled(true);
		membershipsList.setAdapter(sectionAdapter);

		// The update is requested only when hosted in MainActivity. The offline load runs
		// afterwards in every case, so cached sections are set into the controller and shown until
		// a MembershipPage or MembershipBatch with total 1 replaces them.
		if (getActivity() != null && getActivity() instanceof MainActivity)
			requestUpdate();

		loadOfflineDashboard();
	}

	/**
	 * Reads the user from CacheManager and leaves the header unchanged when none is cached.
	 */
	public void updateUserHeader() {
		currentUser = CacheManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			avatarView.setUser(currentUser);
			userNameView.setText(currentUser.getName());
		}
	}

	/**
	 * With memberships already in the controller it asks the service to update all sections and
	 * shows the current ones immediately. With none (null or empty) it asks for a full fetch, and
	 * the list appears only when the result event arrives. Either way isUpdating is set, so
	 * repeated calls are ignored until then.
	 */
	private void requestUpdate() {
		if (!isUpdating) {
			List<Section> memberships = dashboardModel.getMemberships();
			if (memberships != null && memberships.size() > 0) {
				Intent intent = DataUpdateService.createUpdateAllSectionsIntent(getActivity());
				getActivity().startService(intent);
				loadSectionsFromModel();
			} else {
				Intent intent = DataUpdateService.createFetchAllSectionsIntent(getActivity());
				getActivity().startService(intent);
			}
			isUpdating = true;
		}
	}

	@Override
	public void onResume() {
		// After onActivityCreated has called requestUpdate the flag is already set, so the first
		// resume does not start a second request.
		if (!isUpdating) {
			Intent intent = DataUpdateService.createUpdateAllSectionsIntent(getActivity());
			getActivity().startService(intent);
			isUpdating = true;
		}

		initFilter();
		// initFilter already synced the button; if it ends up selected, the favourites filter is
		// applied again so the list matches it.
		favoriteFilterButton.setSelected(sectionFilter.getActiveOnly());
		if (favoriteFilterButton.isSelected())
			filterFavorites();

		updateUserHeader();

		super.onResume();
	}

	/**
	 * isAdded ensures getContext is available for the toast; the event's filterText and loading
	 * values are passed on to the adapter's setFavorite.
	 */
	public void onEventMainThread(DashboardViewState viewState) {
		// -1 signals that setting a favourite failed
		if (isAdded() && viewState.itemCount == -1) {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_setting_favourite), Toast.LENGTH_SHORT).show();
			if (sectionAdapter != null)
				sectionAdapter.setFavorite(viewState.filterText, viewState.loading);
		}
	}

	public void onEventMainThread(GroupJoinEvent event) {
		// Only status 1 is acted on, so setFavorite always receives true here.
		if (isAdded() && (event.status == 1) && sectionAdapter != null) {
			sectionAdapter.setFavorite(event.groupId, event.status == 1);
		}
	}

	public void onEventMainThread(MessengerEvent event) {

		if (isAdded()) {
			// A result of -1 shows a failure toast and 1 refreshes the dashboard; any other result
			// is ignored.
			switch (event.result) {
				case -1:
					Toast.makeText(SocialcastApplication.getAppContext(), getResources().getString(R.string.messenger_failed_hide_conversation), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					requestUpdate();
					break;
			}
		}
	}

	/**
	 * The spinner and flag are reset for any page, but memberships are replaced only when total is
	 * 1; otherwise the existing ones are shown again. Unlike the batch handler, it does not check
	 * that the fragment is attached or visible.
	 */
	public void onEventMainThread(MembershipPage page) {
		swipeRefresh.setRefreshing(false);
		isUpdating = false;
		if (page.total == 1) {
			dashboardModel.setMemberships(page.memberships);
		}
		loadSectionsFromModel();
	}

	/**
	 * Acts only while the fragment is attached and visible. When the list is hidden (progress or
	 * empty message showing), loadSectionsFromModel also makes it visible. When the list is
	 * already showing, the items are repopulated in place and the adapter is told to redraw.
	 */
	public void onEventMainThread(MembershipBatch batch) {
		if (getActivity() != null && isAdded() && isVisible()) {
			swipeRefresh.setRefreshing(false);
			isUpdating = false;
			if (batch.total == 1) {
				dashboardModel.setMemberships(batch.memberships);
				if (membershipsList.getVisibility() != View.VISIBLE)
					loadSectionsFromModel();
				else {
					DashboardFilter filter = sectionFilter.build();
					dashboardModel.populateItems(filter, sectionAdapter, sections);
					sectionAdapter.notifyDataSetChanged();
				}

			} else
				Log.e("V4Dashboard", "Failed to update sections");
		}
	}

	/**
	 * Always switches to the list view afterwards, even when nothing matched; only filterFavorites
	 * checks for the empty case.
	 */
	private void loadSectionsFromModel() {
		if (getActivity() != null) {
			DashboardFilter sectionFilter = this.sectionFilter.build();
			dashboardModel.populateItems(sectionFilter, sectionAdapter, sections);
			showContent();
		}
	}

	private void showContent() {
		progressBar.setVisibility(View.GONE);
		noResultsView.setVisibility(View.GONE);
		membershipsList.setVisibility(View.VISIBLE);
	}

	private void showEmptyMessage(int messageId) {
		progressBar.setVisibility(View.GONE);
		membershipsList.setVisibility(View.GONE);
		noResultsView.setText(messageId);
		noResultsView.setVisibility(View.VISIBLE);
	}

	public DashboardAdapter getSectionAdapter() {
		return sectionAdapter;
	}

	/**
	 * The hosting activity must implement NavigationListener; the tabs opened are 0 for the
	 * avatar, 1 for the name and 3 for the filter button.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.favorite_filter:
				boolean isFavoriteSelected = favoriteFilterButton.isSelected();
				favoriteFilterButton.setSelected(!isFavoriteSelected);
				if (favoriteFilterButton.isSelected()) {
					filterFavorites();
				} else {
					// Restores the list, which filterFavorites may have replaced with the empty
					// message, before repopulating without the active-only restriction.
					membershipsList.setVisibility(View.VISIBLE);
					noResultsView.setVisibility(View.GONE);
					DashboardFilter sectionFilter = this.sectionFilter.setActiveOnly(false).setShowHeader(true).build();
					dashboardModel.populateItems(sectionFilter, getSectionAdapter(), sections);
				}

				break;
			case R.id.user_name:
				((NavigationListener) getActivity()).openTab(1);
				break;
			case R.id.user_avatar:
				((NavigationListener) getActivity()).openTab(0);
				break;
			case R.id.filter:
				((NavigationListener) getActivity()).openTab(3);
				break;
			case R.id.dashboard_more:
				showOverflowMenu(view);
				break;
		}
	}

	/**
	 * setActiveOnly(true) is stored on the shared builder, so later builds and the button sync in
	 * initFilter keep the favourites state.
	 */
	private void filterFavorites() {
		DashboardFilter sectionFilter = this.sectionFilter.setActiveOnly(true).setShowHeader(true).build();

		// 2 means nothing matched the filter
		if (dashboardModel.populateItems(sectionFilter, getSectionAdapter(), sections) == 2)
			showEmptyMessage(R.string.no_results);
	}

	/**
	 * The builder's unfiltered flag records whether a stream is currently applied and is set after
	 * build, for the next call's check. Example: selecting "s1" with none applied sets type 1 and
	 * query "s1" and marks it applied. Selecting "s1" again sets type 0 and clears the mark, while
	 * selecting "s2" instead applies "s2" and keeps the mark.
	 */
	public void onFilterSelected(String streamID) {
		DashboardFilter filter;
		DashboardFilter currentFilter = this.sectionFilter.build();
		// Selecting the active stream again clears the stream filter
		if (currentFilter.getUnfiltered() && streamID.equals(currentFilter.getQuery())) {
			sectionFilter.setType(0);
			filter = this.sectionFilter.build();
			sectionFilter.setUnfiltered(false);
		} else {
			sectionFilter.setType(1);
			sectionFilter.setQuery(streamID);
			filter = this.sectionFilter.build();
			sectionFilter.setUnfiltered(true);
		}

		dashboardModel.populateItems(filter, getSectionAdapter(), sections);
	}

	public interface SectionSelectionListener {
		void onSectionSelected(String label, UnreadCounts counts, String query, boolean isStream, int queryType);
	}

	/**
	 * Each call inflates a new menu and creates a new focusable PopupWindow stored in
	 * overflowMenu. Bookmarks is hidden for external contributors, and the two items open tabs 4
	 * and 2.
	 */
	private void showOverflowMenu(View view) {
		LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuLayout = layoutInflater.inflate(R.layout.dashboard_menu_layout, null);

		TextView bookmarks = (TextView) menuLayout.findViewById(R.id.bookmarks);
		bookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((NavigationListener) getActivity()).openTab(4);
				// overflowMenu is assigned below before the popup is shown, so it refers to this
				// popup by the time an item can be clicked.
				overflowMenu.dismiss();
			}

		});

		if (UserStatus.isExternalContributor()) {
			bookmarks.setVisibility(View.GONE);
		}

		TextView settings = (TextView) menuLayout.findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((NavigationListener) getActivity()).openTab(2);
				overflowMenu.dismiss();
			}

		});

		overflowMenu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		overflowMenu.setOutsideTouchable(true);
		overflowMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// Example: a 200 px menu width with a 48 px wide anchor gives an x offset of -152, and a
		// 48 px tall anchor gives a y offset of -48.
		int popUpMenuWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.pop_up_menu_min_width);
		int popupMenuYOffset = view.getHeight();
		// The popup's right edge lines up with the anchor's right edge, and it is lifted by the
		// anchor's height so that it covers the anchor.
		overflowMenu.showAsDropDown(view, -(popUpMenuWidth - view.getWidth()), -popupMenuYOffset);
	}

	/**
	 * Only the primary user's avatar event updates the header.
	 */
	public void onEventMainThread(UserAvatarItem userEvent) {
		if (getActivity() != null && isAdded() && userEvent.isPrimary()) {
			setCurrentUser(userEvent.getUserJson());
		}
	}

	/**
	 * A null JSON string is ignored; otherwise the parsed user replaces currentUser and fills the
	 * avatar and name.
	 */
	public void setCurrentUser(String userJSON) {
		if (userJSON != null) {
			currentUser = (User2) UserParser.parseUser(userJSON.toString());
			avatarView.setUser(currentUser);
			userNameView.setText(currentUser.getName());
		}
	}

	public interface NavigationListener {
		void openTab(int tabIndex);

		void openSubTab(int tabIndex);
	}

	/**
	 * Controller callback that highlights the controller's selected position and redraws the list.
	 */
	@Override
	public void onSelectionChanged() {
		if (sectionAdapter != null) {
			sectionAdapter.selectItem(dashboardModel.getSelectionPosition(), "");
			sectionAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Applies presence from each option to one-to-one chat memberships whose userId matches the
	 * option label, ignoring case. Every option is compared with every section, and the adapter
	 * redraws once, only if at least one membership changed.
	 */
	public void onEventMainThread(GroupSection event) {
		boolean isPresenceUpdated = false;
		if (event.options != null) {
			for (GroupOption groupOption : event.options) {
				for (DashboardItem dashboardItem : sections) {
					if ((dashboardItem instanceof MembershipItem)) {
						Membership membership = ((MembershipItem) dashboardItem).getMembership();
						if (membership != null && membership.oneToOneChatGroup &&!TextUtils.isEmpty(membership.userId) && String.valueOf(membership.userId).equalsIgnoreCase(groupOption.getLabel())) {
							Membership.setPresence(membership, groupOption.isEnabled());
							isPresenceUpdated = true;
							Logger.debug(DashboardFragment.class.getSimpleName(), "updating dashboard with presence data");
						}
					}

				}
			}
		}

		if (isPresenceUpdated) {
			if (sectionAdapter != null)
				sectionAdapter.notifyDataSetChanged();
		}
	}
}
