/*
 * Shows message search results for one hashtag query taken from the launching intent. onCreate
 * picks the content layout and sets up the toolbar and home button. It then cuts the query down to
 * the text after its first "#", uses that text as the title, and passes it to a new
 * MessageSearchFragment through an arguments bundle. Drawer items are handled first, and the home
 * button closes the screen.
 */
package com.vmware.socialcast.ui.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.search.fragments.MessageSearchFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class HashtagSearchActivity extends NavigationBaseActivity {
  private MessageSearchFragment searchFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When chat mode is active, the layout goes through the base class's inflateContent instead of
    // replacing the whole content view.
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_common_layout);
    } else {
      setContentView(R.layout.activity_common_layout);
    }

    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
    setupHomeButton();

    String query = "";
    Intent intent = getIntent();
    if (intent.hasExtra("UI_PARAMS_QUERY")) {
      // Everything before the first "#" is dropped too. "#android" gives "android" and "tag #news"
      // gives "news". Text with no "#" is kept whole, because indexOf returns -1 and -1 + 1 is 0.
      query = intent.getStringExtra("UI_PARAMS_QUERY");
      // strip the #
      query = query.substring(query.indexOf("#")+1);
      setTitle(query);
    }

    // The fragment is added only when the inflated layout has the content container; otherwise no
    // results list appears.
    if (findViewById(R.id.content) != null) {
      // If the activity is restored from screen rotation, then it will hold
      // Fragment reference, so do not create it second time.
      if (savedInstanceState == null) {
        searchFragment = new MessageSearchFragment();
        Bundle args = new Bundle();
        // The fragment reads the stripped query under the same key the intent used; without that
        // extra it gets the empty string.
        args.putString("UI_PARAMS_QUERY", query);
        searchFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().a(R.id.content, searchFragment).b();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Drawer items are consumed first, so the home case below runs only when the drawer did not
    // take the item.
    if (handleDrawerMenuItem(item)) return true;

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void initDrawerContent() {
    appComponent.styleToolbar(toolbar);
  }

}
