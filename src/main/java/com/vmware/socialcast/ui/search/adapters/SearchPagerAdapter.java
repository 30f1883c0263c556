/*
 * Supplies the pages and tab titles for the search pager. The fragment list is fixed in the
 * constructor, and getFragments returns that same list so callers can send queries to the pages in
 * display order.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.y;

import com.vmware.socialcast.ui.search.fragments.BaseSearchFragment;
import com.vmware.socialcast.ui.search.fragments.GroupSearchFragment;
import com.vmware.socialcast.ui.search.fragments.MessageSearchFragment;
import com.vmware.socialcast.ui.search.fragments.PeopleSearchFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends y {
  final private List<BaseSearchFragment> fragments = new ArrayList<>();

  public List<BaseSearchFragment> getFragments() {
    return fragments;
  }

  public SearchPagerAdapter(FragmentManager fm) {
    super(fm);

    // External contributors get only the message page; all others get people, groups and messages,
    // in that order.
    if (!UserStatus.isExternalContributor()) {
      fragments.add(new PeopleSearchFragment());
      fragments.add(new GroupSearchFragment());
    }
    fragments.add(new MessageSearchFragment());
  }

  @Override
  public Fragment getItem(int position) {
    // Positions index straight into the fragment list, so page order is list order.
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Tab text comes from each fragment's own title.
    return fragments.get(position).getTitle();
  }
}
