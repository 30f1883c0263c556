package com.vmware.socialcast.ui.group.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.ui.common.widgets.ErrorView;
import com.vmware.socialcast.ui.common.widgets.TabsNotificationCountSwitcher;
import com.vmware.socialcast.ui.group.GroupView;
import com.vmware.socialcast.ui.group.SubtitleView;
import com.vmware.ixlerio.ui.group.activities.GroupSearchActivity;
import com.vmware.socialcast.ui.group.groupresults.GroupInvite;
import com.vmware.socialcast.ui.group.groupresults.GroupRoleChangedEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupStateChangedEvent;
import com.vmware.socialcast.ui.group.list.ItemListenerHub;
import com.vmware.socialcast.ui.group.supportClasses.GroupPagerAdapter2;
import com.vmware.socialcast.ui.group.task.FetchGroupTask;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.ixlerio.ui.state.TextViewMode;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.network.NetworkRequestManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tabbed detail screen for one group. Tabs are built only after the group arrives as a
 * GroupInvite event. Listener-hub callbacks only set pending flags, and onResume acts on those
 * flags.
 */
public class GroupDetailFragment extends Fragment implements ItemListenerHub.ItemListener
{
	private ViewPager tabPager;

	private TabLayout tabLayout;
	private String groupId;
	private Group2 group;
	private int chatTabIndex;
	private int postTabIndex;
	private ProgressBar loadingBar;
	private ErrorView errorView;
	private GroupPagerAdapter2 pagerAdapter;
	private View divider;
	/**
	 * Stays null when onCreate runs without an activity, which is why onDestroy checks it.
	 */
	private ItemListenerHub sessionHolder;
	/**
	 * The three pending flags are set by the hub callbacks and read in onResume in the order
	 * refresh, post, chat. onReset clears all three.
	 */
	private boolean pendingChatUpdate;
	private boolean pendingPostUpdate;
	private boolean pendingRefresh;
	private UnreadCounts unreadCounts;
	private int presence;
	/**
	 * Every delayed indicator refresh goes through this handler, and onPause drops all of them at
	 * once.
	 */
	private Handler handler=new Handler();
	/**
	 * Entry i is the tab layout for tab i. Entries are appended in the same order as pages in
	 * addTabs, and applyTabIcons indexes this list by tab position.
	 */
	private List<Integer> tabIconIds = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Requires arguments; a fragment created without them fails here.
		this.groupId = args.getString("UI_PARAMS_SELECTED_GROUP_ID");
		presence = args.getInt("UI_PARAMS_PRESENCE");
		unreadCounts = new UnreadCounts();
		// These counts are later written into the bundle passed to the first chat or post page.
		unreadCounts.restoreFromBundle(args);
		Activity activity = getActivity();
		if (activity != null) {
			SocialcastApplication application = (SocialcastApplication) activity.getApplication();
			sessionHolder = application.getGroupManager();
			// Removal happens in onDestroy, not onStop, so hub changes made while stopped still
			// set flags for the next onResume.
			sessionHolder.addListener(this);
		}
		setHasOptionsMenu(true);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// GroupInvite and state events reach this fragment only between onStart and onStop.
		EventBus.getDefault().register(this);
		// The group is fetched while none is held or the current view has no tabs. The result
		// comes back as a GroupInvite event.
		if (group == null || tabLayout.getTabCount() == 0)
		{
			FetchGroupTask task = new FetchGroupTask(groupId);
			NetworkRequestManager.getInstance().enqueue(task);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
		// onPause has already cleared the handler by this point, so this 3 ms refresh still runs.
		refreshIndicatorsDelayed(3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		tabPager = (ViewPager) view.findViewById(R.id.groupPager);
		tabLayout = (TabLayout) view.findViewById(R.id.groupPagerHeader);
		// Stays hidden until onGroupLoaded shows it for a group that is not hidden2.
		tabLayout.setVisibility(View.GONE);
		loadingBar = (ProgressBar) view.findViewById(R.id.loading_group);
		errorView = (ErrorView) view.findViewById(R.id.errorView);
		divider = view.findViewById(R.id.divider_content_tabs);
		// Retry enqueues the same fetch as onStart, so its result also arrives as a GroupInvite.
		errorView.setOnRetryButtonClickListener(new ErrorView.ErrorRetryListener()
		{
			@Override
			public void onRetry()
			{
				FetchGroupTask task = new FetchGroupTask(groupId);
				NetworkRequestManager.getInstance().enqueue(task);
				showLoading();
			}
		});
		return view;
	}

	private void showLoading()
	{
		errorView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEnabledChanged(boolean enabled)
	{
		pendingChatUpdate = enabled;
	}

	@Override
	public void onVisibleChanged(boolean visible)
	{
		pendingPostUpdate = visible;
	}

	@Override
	public void onSelectedChanged(boolean selected)
	{
		pendingRefresh = selected;
	}

	@Override
	public void onReset()
	{
		pendingChatUpdate = false;
		pendingPostUpdate = false;
		pendingRefresh = false;
	}

	/**
	 * tabIconIds needs at least as many entries as there are tabs, or get(i) throws
	 * IndexOutOfBoundsException.
	 */
	private void applyTabIcons(TabLayout tabLayout) {
		for(int i = 0 ; i < tabLayout.getTabCount(); i++) {
			tabLayout.a(i).a(tabIconIds.get(i));
		}
	}

	/**
	 * Badges are drawn only on tabs that exist: the chat tab when muted, the post tab when sticky,
	 * as in addTabs.
	 */
	private void showTabBadges(TabLayout tabLayout) {
		if (group != null) {
			if (group.isMuted()) {
				View view = tabLayout.a(chatTabIndex).a();
				showChatBadge(view);
			}
			if (group.isSticky()) {
				View view = tabLayout.a(postTabIndex).a();
				showPostBadge(view);
			}
		}
	}

	private void showChatBadge(View view) {
		TabsNotificationCountSwitcher chatCountId =
				(TabsNotificationCountSwitcher) view.findViewById(R.id.chat_tab_notification_switcher);
		ImageView chatNewIndicator = (ImageView) view.findViewById(R.id.new_chat_indicator);
		// A positive count takes precedence over the new-chat dot. With a zero count and no unread
		// chat, the views are left unchanged.
		if (unreadCounts.unreadCount > 0) {
			chatCountId.setVisibility(View.VISIBLE);
			chatNewIndicator.setVisibility(View.GONE);
			chatCountId.setText(unreadCounts.unreadCount);
		} else if (unreadCounts.hasUnreadChat) {
			chatNewIndicator.setVisibility(View.VISIBLE);
		}
	}

	private void showPostBadge(View view) {
		ImageView postNewIndicator = (ImageView) view.findViewById(R.id.new_post_indicator);
		// Nothing changes when the indicator view is absent or no unread post is flagged.
		if (postNewIndicator != null && unreadCounts.hasUnreadPost) {
			postNewIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pages always come in the order chat (muted), post (sticky), members (not hidden2). All of
	 * them get the same bundle b.
	 */
	private void addTabs()
	{
		List<BaseGroupFragment> fragmentList = new ArrayList<>();
		tabIconIds.clear();
		Bundle b = new Bundle();
		b.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
		boolean groupMuted = false;
		if (group.isMuted())
		{
			groupMuted = true;
			ChatListener listener = new ChatListener();
			listener.setArguments(b);
			// Counts are written to b only once: here when a chat page exists, otherwise in the
			// post branch.
			unreadCounts.saveToBundle(b);
			fragmentList.add(listener);
			tabIconIds.add(R.layout.group_chat_tab);
		}
		if (group.isSticky())
		{
			GroupPostFragment fragment = new GroupPostFragment();
			fragment.setArguments(b);
			if (!groupMuted) {
				unreadCounts.saveToBundle(b);
			}
			fragmentList.add(fragment);
			tabIconIds.add(R.layout.group_post_tab);
		}
		if (!group.isHidden2())
		{
			GroupMembersFragment memberFragment = new GroupMembersFragment();
			memberFragment.setArguments(b);
			fragmentList.add(memberFragment);
			tabIconIds.add(R.layout.group_members_tab);
		}
		// Must run before hasInitialPostTab and the tab lookups use postTabIndex.
		computeTabIndices();
		FragmentManager fm = getChildFragmentManager();
		pagerAdapter = new GroupPagerAdapter2(fm, fragmentList);
		// With a limit of 2, all three pages (current plus two) stay alive while swiping.
		tabPager.setOffscreenPageLimit(2);
		tabPager.setAdapter(pagerAdapter);
		if (hasInitialPostTab()) {
			tabPager.a(postTabIndex, true);
		}
	}

	/**
	 * Chat is always at 0 when present. Post is 1 only when chat comes before it. For example,
	 * muted and sticky gives chat 0, post 1; sticky only gives post 0.
	 */
	private void computeTabIndices()
	{
		chatTabIndex = 0;
		postTabIndex = 0;
		if (group.isMuted() && group.isSticky())
		{
			postTabIndex = 1;
		}
	}

	/**
	 * The host activity must implement both SubtitleView and GroupView, or the casts throw
	 * ClassCastException. Role checks ignore case: admin wins over member, and the join-requested
	 * message shows only for other roles.
	 */
	private void bindGroupHeader()
	{
		if (group != null)
		{
			String subtitle = group.getName();
			((SubtitleView) getActivity()).setSubtitle(subtitle);
			GroupView activity = (GroupView) getActivity();
			String role = group.getRoleKey();
			boolean requestSent = group.isEdited();
			if ("Admin".equalsIgnoreCase(role))
			{
				activity.showError(R.string.group_admin);
			}
			else if ("Member".equalsIgnoreCase(role))
			{
				activity.showError(R.string.member);
			}
			else if (requestSent)
			{
				activity.showError(R.string.group_join_requested);
			}
			else
			{
				activity.showEmpty();
			}

			if (group.getKind() == Group2.GroupPermission.EXTERNAL_CONTRIBUTOR)
			{
				activity.onRefresh();
			}
			else if (group.isArchived())
			{
				activity.showTab(R.drawable.chat_privateindicator_default);
			}
			else
			{
				activity.hideProgress();
			}
			activity.setLoading(true);
			activity.setTitle2(groupId);
			// For hidden2 groups these calls run after the ones above, so they take effect last.
			if (group.isHidden2())
			{
				activity.showEmpty();
				activity.hideProgress();
				activity.showProgress();
				activity.selectTab(presence);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child fragment receives every result, whatever the request code.
		FragmentManager fragmentManager = getChildFragmentManager();
		List<Fragment> fragments = fragmentManager.e();
		if (fragments != null) {
			for(Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Status -1 shows the error view and 1 binds the group. Other statuses are ignored.
	 */
	public void onEventMainThread(GroupInvite invite)
	{
		if (isAdded() && groupId.equals(invite.label))
		{
			switch (invite.count)
			{
			case -1:
				showError();
				break;
			case 1:
				group = invite.group;
				bindGroupHeader();
				// Tabs are built only for a pinned group, or one neither bookmarked nor edited.
				// Otherwise the request-access message shows with retry hidden and no tabs.
				if ((!group.isBookmarked() && !group.isEdited()) || group.isPinned())
				{
					onGroupLoaded(invite);
					break;
				}
				errorView.setVisibility(View.VISIBLE);
				errorView.setErrorMessage(R.string.group_need_request_access);
				errorView.setRetryVisibility(View.INVISIBLE);
				loadingBar.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Order matters here. addTabs sets the adapter before setupWithViewPager creates the tabs, and
	 * tabs must exist before icons and badges are applied.
	 */
	private void onGroupLoaded(GroupInvite invite)
	{
		loadingBar.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		divider.setVisibility(View.VISIBLE);
		group = invite.group;
		addTabs();
		tabLayout.setupWithViewPager(tabPager);
		applyTabIcons(tabLayout);
		tabPager.a(new TabPageChangeListener(tabLayout, pagerAdapter));
		if (hasInitialPostTab()) {
			//This code prevents an NPE when tabs are not yet fully initialized
			if (tabLayout.a(postTabIndex) != null && tabLayout.a(postTabIndex).a() != null) {
				tabLayout.a(postTabIndex).a().setSelected(true);
			}
		} else {
			if (tabLayout.a(0) != null) {
				tabLayout.a(0).a().setSelected(true);
			}
		}
		if (!group.isHidden2()) {
			tabLayout.setVisibility(View.VISIBLE);
			showTabBadges(tabLayout);
			// A later refresh that clears the indicators after 30 s. It is dropped if the fragment
			// pauses first.
			refreshIndicatorsDelayed(30000);
		}
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The post tab opens first only when both chat and post tabs exist and only posts are unread.
	 */
	private boolean hasInitialPostTab() {
		return group.isMuted() && group.isSticky() && unreadCounts.hasUnreadPost && !unreadCounts.hasUnreadChat;
	}

	private void showError()
	{
		divider.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		errorView.setErrorMessage(R.string.an_error_occured_group_info);
		errorView.setRetryVisibility(View.VISIBLE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((GroupView) getActivity()).showEmpty();
	}

	/**
	 * At most one pending action runs per resume, chosen by priority. onReset then clears the
	 * other flags as well.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity act = getActivity();
		if (act != null)
		{
			if (pendingRefresh)
			{
				((GroupView) act).clearList();
				onReset();
			}
			else if (pendingPostUpdate && group != null)
			{
				((GroupView) act).showTitleAndSubtitle(group.getTimestampText(), groupId);
				onReset();
			}
			else if (pendingChatUpdate)
			{
				bindGroupHeader();
				onReset();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Drops every queued refresh, including the 30 s one from onGroupLoaded.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy()
	{
		if (sessionHolder != null)
		{
			sessionHolder.removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Does nothing until a group is held and tabs exist. Each run redraws the badges and then
	 * hides them on the chat and post tabs. Sticky groups also post a TextViewMode event.
	 */
	void refreshIndicatorsDelayed(int delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (group != null && tabLayout.getTabCount() > 0) {
					showTabBadges(tabLayout);
					if (group.isMuted()) {
						clearChatIndicators(tabLayout);
					}
					if (group.isSticky()) {
						clearPostIndicators(tabLayout);
					}
				}
			}
		}, delayMillis);
	}

	private void clearPostIndicators(TabLayout tabLayout) {
		View view = tabLayout.a(postTabIndex).a();
		showPostBadge(view);
		TabsNotificationCountSwitcher postCountView = (TabsNotificationCountSwitcher) view
				.findViewById(R.id.post_tab_notification_switcher);
		ImageView postNewIndicator = (ImageView) view.findViewById(R.id.new_post_indicator);
		if (postCountView != null) {
			postCountView.setVisibility(View.GONE);
		}
		if (postNewIndicator != null) {
			postNewIndicator.setVisibility(View.GONE);
		}
		// Posted on every run for sticky groups, whether or not any indicator was visible.
		postTabsChangeEvent();
	}

	private void clearChatIndicators(TabLayout tabLayout) {
		View view = tabLayout.a(chatTabIndex).a();
		TabsNotificationCountSwitcher chatCountId = (TabsNotificationCountSwitcher) view
				.findViewById(R.id.chat_tab_notification_switcher);
		ImageView chatNewIndicator = (ImageView) view.findViewById(R.id.new_chat_indicator);
		if (chatCountId != null) {
			chatCountId.setVisibility(View.GONE);
		}
		if (chatNewIndicator != null) {
			chatNewIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.group_search_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		// Until the group loads, every menu item only shows a toast and is still reported as
		// handled.
		if (group == null)
		{
			Toast.makeText(getActivity(), R.string.fetching_group_info, Toast.LENGTH_LONG).show();
		}
		else
		{
			switch (item.getItemId())
			{
			case R.id.action_group_search:
				Intent intent = new Intent(getActivity(), GroupSearchActivity.class);
				intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
				intent.putExtra("UI_PARAMS_SELECTED_GROUP_NAME", group.getName());
				startActivity(intent);
				break;
			default :
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
	}

	public void onEventMainThread(GroupRoleChangedEvent event)
	{
		// Only a status-1 change to "member" for the current user in this group updates the
		// header. This role check, unlike bindGroupHeader, is case-sensitive.
		if (getActivity() != null && group != null && event.groupId.equals(group.getId()) && event.status == 1
				&& GroupPermissions.isCurrentUserId(event.userId) && event.role.equals("member"))
		{
			((GroupView) getActivity()).showError(R.string.member);
		}
	}

	private void postTabsChangeEvent() {
		TextViewMode msg = new TextViewMode(groupId);
		EventBus.getDefault().post(msg);
	}

	public void onEventMainThread(GroupStateChangedEvent event)
	{
		if (isAdded() && groupId.equals(event.groupId))
		{
			// A status-1 change by the current user clears the list for archived groups and shows
			// the empty state otherwise.
			if (event.status == 1 && GroupPermissions.isCurrentUserId(event.userId) && group != null)
			{
				GroupView act = (GroupView) getActivity();
				if (group.isArchived())
				{
					act.clearList();
				}
				else
				{
					act.showEmpty();
				}
			}
		}
	}

	/**
	 * Holds the tab layout and adapter weakly, so this listener keeps neither alive.
	 */
	private static class TabPageChangeListener extends TabLayout.f {
		private final WeakReference<TabLayout> tabLayoutRef;
		private final WeakReference<GroupPagerAdapter2> adapterRef;

		public TabPageChangeListener(TabLayout layout, GroupPagerAdapter2 adapter) {
			super(layout);
			tabLayoutRef = new WeakReference<>(layout);
			adapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void b(int i) {
			super.b(i);
			TabLayout tabLayout = tabLayoutRef.get();
			// The keyboard is hidden for every page except index 0. The layout's context must be
			// an Activity for this cast.
			if (tabLayout != null && i != 0) {
				KeyboardUtils.hideKeyboard((Activity) tabLayout.getContext());
			}
			GroupPagerAdapter2 pagerAdapter = adapterRef.get();
			if (pagerAdapter != null) {
				// Every page must be a BaseGroupFragment. After onPrepareData, the parent
				// schedules an indicator refresh 3 ms later.
				BaseGroupFragment fragment = (BaseGroupFragment)pagerAdapter.a(i);
				fragment.onPrepareData();
				if (fragment.getParentFragment() instanceof GroupDetailFragment) {
					((GroupDetailFragment)fragment.getParentFragment()).refreshIndicatorsDelayed(3);
				}
			}
		}
	}

}
