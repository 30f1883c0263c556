/*
 * Sets up the layout, by inflateContent when social chat is active and by setContentView
 * otherwise, and adds a toolbar titled from the one_to_one_creation string. On a fresh start it
 * adds the fragment with user passed as its preselected user. Home finishes the screen, after
 * drawer items are handled first.
 */
package com.vmware.socialcast.ui.messenger.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.messenger.conversation.OneOnOneCreationFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

/*
 * Hosts the OneOnOneCreationFragment used to start a one on one conversation
 */
public class SocialChatOneOnOneCreationActivity extends NavigationBaseActivity {

  /**
   * Set only on a fresh start; after a restore this field stays null.
   */
  private OneOnOneCreationFragment oneToOneFragment;
  private User2 user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //apply layout and get the toolbar
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_socialchat_one_one_conversation_creation);
    } else {
      setContentView(R.layout.activity_socialchat_one_one_conversation_creation);
    }
    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    f().b(true);

    f().a(R.string.one_to_one_creation);

    // Skipped with saved state, so a restored screen adds no second fragment here.
    if (savedInstanceState == null) {
      //create the OneOnOneCreationFragment and pass the preselected user
      oneToOneFragment = new OneOnOneCreationFragment();
      oneToOneFragment.setPreselected(user);
      e().a().a(R.id.content, oneToOneFragment).b();
    }
  }

  @Override
  protected void initDrawerContent() {
    // Styles the toolbar through appComponent as the base hook for drawer content.
    appComponent.styleToolbar(toolbar);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (super.handleDrawerMenuItem(item)) {
      return true;
    }

    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        finish();
        break;

      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

}
