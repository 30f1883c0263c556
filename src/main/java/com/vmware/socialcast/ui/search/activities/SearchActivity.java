/*
 * Builds the main search screen: a text field with a clear button, and a tab strip bound to a
 * pager whose pages come from SearchPagerAdapter. The activity registers itself as the field's
 * text listener and the button's click listener. When a network connection is available, runSearch
 * sends lastQuery to every fragment. The fragment list is the adapter's own list, so the fragments
 * that receive a query are the same objects shown as pages, in the same order.
 */
package com.vmware.socialcast.ui.search.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlerio.R;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.ui.search.fragments.BaseSearchFragment;
import com.vmware.socialcast.ui.search.adapters.SearchPagerAdapter;
import com.vmware.socialcast.ui.common.SearchBaseActivity;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.Logger;

import java.util.List;

public class SearchActivity extends SearchBaseActivity {
  private ViewPager viewPager;
  private SearchPagerAdapter pagerAdapter;
  private List<BaseSearchFragment> searchFragments;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_search);
    } else {
      setContentView(R.layout.activity_search);
    }
    handler = new Handler();

    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);

    searchField = (EditText) findViewById(R.id.search_view);
    showSearchHint();
    searchField.addTextChangedListener(this);
    clearButton = (ImageView) findViewById(R.id.clear_search_text);
    clearButton.setOnClickListener(this);

    setupHomeButton();

    FragmentManager fragmentManager = getSupportFragmentManager();
    pagerAdapter = new SearchPagerAdapter(fragmentManager);
    viewPager = (ViewPager) findViewById(R.id.searchPager);
    // The adapter yields at most three pages, so a limit of two keeps every page alive from any
    // position, and each fragment still exists when runSearch updates all of them.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    // This is the adapter's live list, not a copy, so its order matches the tabs.
    searchFragments = pagerAdapter.getFragments();

    final TabLayout tabLayout = (TabLayout) findViewById(R.id.searchPagerHeader);
    tabLayout.setupWithViewPager(viewPager);
    if (UserStatus.isSocialChatActive()) {
      // Chat mode gives the tab strip the header colour; otherwise it is white.
      tabLayout.setBackgroundResource(R.color.header_background_color);
    } else {
      tabLayout.setBackgroundResource(R.color.white);
    }
  }

  @Override
  protected void initDrawerContent() {
    appComponent.styleToolbar(toolbar);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (handleDrawerMenuItem(item))
      return true;

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void runSearch() {
    // When offline, no fragment receives the query and only a warning is logged.
    if (NetworkUtils.isNetworkConnected()) {
      for (BaseSearchFragment fragment : searchFragments) {
        // Each fragment stores the query before its search starts, one fragment at a time in pager
        // order.
        fragment.setQuery(lastQuery);
        fragment.search(lastQuery);
      }
    } else {
      Logger.warn("Search", "No network");
    }
  }

  @Override
  protected void showSearchHint() {
    searchField.setHint(getResources().getString(R.string.search_hint));
    // Called after the hint changes so the field's colours follow it.
    updateTextColors();
  }

}
