/*
 * Hosts the thanks composer as a pager with the recipient search first and the badge list second.
 * A page indicator is kept in step by the page-switching methods. Both child fragments are created
 * once with this fragment, so the recipient and badge getters read their selections directly.
 */
package com.vmware.ixlerio.ui.thanks.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.User2;
import com.vmware.ixlerio.ui.common.widgets.StaticViewPager;
import com.vmware.socialcast.ui.thanks.supportClasses.ThanksFragmentAdapter;
import com.vmware.socialcast.ui.thanks.supportClasses.ThanksPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Container Fragment for the Thanks to flow
 */
public class ComposerFragment extends Fragment {
	
	private StaticViewPager viewPager;
	private ThanksFragmentAdapter pagerAdapter;
	private final RecipientFragment recipientFragment = new RecipientFragment();
	private final BadgeListFragment badgeFragment = new BadgeListFragment();
	private ThanksPagerIndicator pagerIndicator;
	
	public ArrayList<User2> getRecipients() {
		return recipientFragment.getSelectedRecipients();
	}

	public Group getSelectedBadge() {
		return badgeFragment.getSelectedItem();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		View view = inflater.inflate(R.layout.fragment_thanks_composer, container, false);

		pagerIndicator = (ThanksPagerIndicator) view.findViewById(R.id.thanksPagerIndicator);
		pagerIndicator.setPageCount(3);		
		pagerIndicator.setSelectedIndex(0);
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(recipientFragment);
		fragments.add(badgeFragment);
		
		// The pager adapter uses the activity's fragment manager rather than this fragment's child
		// manager.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		pagerAdapter = new ThanksFragmentAdapter(manager, fragments);
		viewPager = (StaticViewPager) view.findViewById(R.id.thanksPager);
		// A limit of 2 keeps both pages attached, so switching pages does not destroy the
		// recipient or badge views or their state.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		
		return view;
	}
	 
	/**
	 * Controls
	 */
	public void showSecondPage() {
		// Moves to the badge page, updates the indicator to match, and closes the soft keyboard
		// opened by the recipient search box.
		viewPager.setCurrentItem(1);
		pagerIndicator.setSelectedIndex(1);
		recipientFragment.hideKeyboard();
	}
	
	/**
	 * @return whether the ComposerFragment is currently on the first page
	 */
	public boolean isOnFirstPage() {
		return viewPager.getCurrentItem() == 0;
	}
	
	public boolean isOnLaterPage() {
		// Any index above 0 counts as a later page; with two pages this is the opposite of
		// isOnFirstPage.
		return viewPager.getCurrentItem() > 0;
	}
	
	public void showFirstPage() {
		viewPager.setCurrentItem(0);
		pagerIndicator.setSelectedIndex(0);
	}

	public boolean hasSelection() {
		// True when either a recipient or a badge is chosen; either one alone is enough.
		return recipientFragment.getRecipient() != null  || badgeFragment.getSelectedItem() != null;
	}
}
