/*
 * Shows a single conversation: the conversation id and name come from the intent, the name becomes
 * the toolbar title, and the id is passed on to a ConversationFragment in R.id.content. The
 * fragment is created only on a fresh start. As a SubtitleView it routes subtitles to the activity
 * title, and as a GroupRefreshable its refresh reopens the main activity through the dashboard
 * manager.
 */
package com.vmware.socialcast.ui.messenger.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.group.GroupRefreshable;
import com.vmware.socialcast.ui.group.SubtitleView;
import com.vmware.socialcast.ui.messenger.conversation.ConversationFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

public class MessengerActivity extends NavigationBaseActivity implements GroupRefreshable, SubtitleView {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //store the conversation ID and name
    String messengerConversationId = getIntent().getStringExtra("UI_PARAMS_SELECTED_CONVERSATION_ID");
    // Either extra may be missing, in which case the value is null and is passed on as it is.
    String messengerConversationName = getIntent().getStringExtra("UI_PARAMS_SELECTED_CONVERSATION_NAME");
    //apply layout and setup the toolbar
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_common_layout);
    } else {
      setContentView(R.layout.activity_common_layout);
    }
    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

    f().a(messengerConversationName);

    setupHomeButton();
    //show the selected conversation
    if (savedInstanceState == null) {

      Bundle arguments = new Bundle();
      // The argument uses the same key as the intent extra.
      arguments.putString("UI_PARAMS_SELECTED_CONVERSATION_ID", messengerConversationId);

      ConversationFragment fragment = new ConversationFragment();
      fragment.setArguments(arguments);
      e().a().a(R.id.content, fragment).b();
    }
  }

  @Override
  protected void initDrawerContent() {
    appComponent.styleToolbar(toolbar);
  }

  @Override
  public void setSubtitle(CharSequence subtitle) {
    // The subtitle is handed to setTitle, so it replaces the activity title instead of being shown
    // as a second line.
    setTitle(subtitle);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Drawer items are handled first; home then finishes the screen and anything else goes to the
    // base class.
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

  @Override
  public void refresh() {
    ((SocialcastApplication) getApplication()).getDashboardManager().openMainActivity(this);
  }

}
