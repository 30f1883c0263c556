/*
 * Shows a selectable list of badges (Group objects) taken from the CacheManager badge cache, with
 * a progress bar while the cache is empty. If the cache already holds badges, the adapter is built
 * at once. Otherwise SessionManager is asked to load them, and the list is rebuilt when a Spacer
 * event arrives on the EventBus. Each selection, including the reset to null when the view is
 * built, is posted as a BADGE_SELECTED Label. The fragment is subscribed to the bus from
 * onCreateView until onDestroyView.
 */
package com.vmware.ixlerio.ui.thanks.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Hint;
import com.vmware.ixlerio.entity.Label;
import com.vmware.ixlerio.entity.Spacer;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.thanks.supportClasses.ThanksSelectorAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BadgeListFragment extends Fragment {
	
	private ThanksSelectorAdapter adapter;
	protected ListView badgeListView;
	protected ProgressBar loadingView;
	/**
	 * Null means no badge is chosen; the composer reads it through getSelectedItem.
	 */
	private Group selectedItem;

	public Group getSelectedItem() {
		return selectedItem;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// EventBus throws if the same subscriber registers twice, so this check keeps repeated
		// view creation from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		View view = inflater.inflate(
				R.layout.fragment_thanks_badge_list, container, false);

		badgeListView = (ListView) view.findViewById(R.id.thanksComposerBadgeListView);
		loadingView = (ProgressBar) view.findViewById(R.id.thanksComposerBadgeListLoadingView);
		
		if (CacheManager.getInstance().getBadges().size() > 0) {
			loadingView.setVisibility(View.GONE);
			List<Object> finalResults = new ArrayList<Object>();
			finalResults.addAll(CacheManager.getInstance().getBadges());

			adapter = new ThanksSelectorAdapter(getActivity(), finalResults);
			badgeListView.setAdapter(adapter);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			badgeListView.setVisibility(View.GONE);
			//Load badges
			SessionManager.getInstance().loadBadges();
		}
		
		// Clears any earlier choice and posts a null Label, so listeners start with no badge each
		// time the view is built.
		selectItem(null);
		
		badgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Object item = adapter.getItem(position);
				// Only exact Group instances can be selected; other objects in the adapter's rows
				// are ignored.
				if (item.getClass().equals(Group.class)) {
					selectItem((Group) item);
				}
			}
		});

		return view;
	}
	
	/**
	 * Builds a new adapter from the now filled cache and swaps the progress bar for the list.
	 */
	private void showResults() {
		loadingView.setVisibility(View.GONE);
		badgeListView.setVisibility(View.VISIBLE);

		List<Object> finalResults = new ArrayList<Object>();

		finalResults.addAll(CacheManager.getInstance().getBadges());

		adapter = new ThanksSelectorAdapter(getActivity(), finalResults);
		badgeListView.setAdapter(adapter);
	}
	
	private void showListOnly() {
		loadingView.setVisibility(View.GONE);
		badgeListView.setVisibility(View.VISIBLE);
	}
	
	private void selectItem(Group item) {
		
		selectedItem = item;
		
		if (adapter != null) {
		    adapter.setSelectedBadge(item);
		    adapter.notifyDataSetChanged();
		}
		
		if (item != null) {
			EventBus.getDefault().post(new Label(item.getId(), Label.BADGE_SELECTED));
		} else {
			EventBus.getDefault().post(new Label(null, Label.BADGE_SELECTED));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * An inactive Hint only reveals the list; it does not reload the cache.
	 */
	public void onEventMainThread(Hint event)  {
		if (!event.isActive()) {
			showListOnly();
		}
	}
	
	public void onEventMainThread(Spacer event) {
		showResults();
	}
}
