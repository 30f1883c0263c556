/*
 * Lets the user pick members for a conversation, either adding to an existing one or starting from
 * a chosen user or from nothing. onCreate looks the conversation or user up in CacheManager from
 * the intent, picks the layout by social chat state, sets the title and hosts a
 * ConversationCreationFragment that holds the picked tokens. Send turns those tokens into users
 * and asks SessionManager to add them behind a blocking progress dialog. The outcome arrives later
 * as a Tagline on the event bus; one whose text matches the conversation id closes the screen on
 * success or shows an alert on failure.
 */
package com.vmware.socialcast.ui.messenger.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Tagline;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.addons.tokens.Token;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.messenger.conversation.ConversationCreationFragment;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class ConversationCreationActivity extends NavigationBaseActivity {

  private ConversationCreationFragment memberPicker;
  private Conversation conversation;
  private User2 user;
  private ProgressDialog progressDialog;
  private Button sendButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //get the selected user or conversation id from the intent
    if (getIntent().hasExtra("UI_PARAMS_SELECTED_CONVERSATION_ID")) {
      // When both extras are present the conversation id wins; an id missing from the cache leaves
      // conversation null, which later gives the new-conversation title with Send hidden.
      String conversationId = getIntent().getStringExtra("UI_PARAMS_SELECTED_CONVERSATION_ID");
      conversation = CacheManager.getInstance().getConversationsById().get(conversationId);
    } else if (getIntent().hasExtra("UI_PARAMS_SELECTED_USER_ID")) {
      String userId = getIntent().getStringExtra("UI_PARAMS_SELECTED_USER_ID");
      user = CacheManager.getInstance().getUsersById().get(userId);
    }
    //apply layout and get the toolbar
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_conversation_creation_v4);
    } else {
      setContentView(R.layout.activity_conversation_creation);
    }

    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    f().b(true);
    if (UserStatus.isSocialChatActive()) {
      f().b(R.drawable.new_back_button);
      FrameLayout layout = (FrameLayout) findViewById(R.id.content);
      layout.setBackgroundColor(Color.WHITE);
    } else {
      f().b(R.drawable.actionbar_up);
    }

    sendButton = (Button) findViewById(R.id.conversationCreationActionBarSendButton);

    // Send stays visible only in this add-members case, so addSelectedMembers is reached only with
    // a conversation set.
    if (conversation != null) {
      f().a(getString(R.string.action_messenger_conversation_add_members));
    } else if (user != null) {
      f().a(user.getName());
      sendButton.setVisibility(View.GONE);
    } else {
      f().a(getString(R.string.action_messenger_conversation_new));
      sendButton.setVisibility(View.GONE);
    }

    //create the ConversationCreationFragment and pass the selected user/conversation
    if (savedInstanceState == null) {
      // Only a fresh start makes a new picker; with saved state the picker already in R.id.content
      // is reused instead of adding a second one.
      memberPicker = new ConversationCreationFragment();
      e().a().a(R.id.content, memberPicker).b();
    } else {
      memberPicker = (ConversationCreationFragment) e().a(R.id.content);
    }
    // The committed transaction runs later, so both the new and the restored picker get these
    // before their view is made.
    memberPicker.setConversation(conversation);
    memberPicker.setRecipient(user);

    // Send submits the selected members through addSelectedMembers.
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addSelectedMembers();
      }
    });

  }

  @Override
  protected void initDrawerContent() {
    // Overrides the base hook to style the toolbar through appComponent; this screen adds nothing
    // else here.
    appComponent.styleToolbar(toolbar);
  }

  /*
   * Inform SessionManager to add the selected members
   * Show progressDialog while waiting for the result
   */
  private void addSelectedMembers() {
    //if there is no members selected, do nothing and alert user to select one
    if(memberPicker.getTokens().size() == 0) {
      Toast.makeText(ConversationCreationActivity.this, getString(R.string.messenger_need_tokens), Toast.LENGTH_SHORT).show();
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.setTitle(getString(R.string.app_name));
      progressDialog.setMessage(getString(R.string.messenger_adding_members));
      // Not cancelable, so it stays up until onAddMembersSucceeded or onAddMembersFailed dismisses
      // it.
      progressDialog.setCancelable(false);
      progressDialog.setIndeterminate(true);
      progressDialog.show();

      List<User> users = new ArrayList<>();
      for (Token token : memberPicker.getTokens()) {
        // The cast requires every token in the picker to hold a User value.
        users.add((User) token.getValue());
      }

      // Its outcome is not read here; it arrives as a Tagline through onEventMainThread.
      SessionManager.getInstance().addConversationMembers(conversation.getConversationId(), users);

    }
  }

  /*
   * If we succeeded addings members, dismiss progressDialog and return to the conversation
   */
  private void onAddMembersSucceeded(Tagline tagline) {
    // Taglines whose text is another conversation's id are ignored, so the dialog stays up until
    // this conversation's result arrives.
    if (tagline.text.equals(conversation.getConversationId())) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        // Clearing the field lets a second matching event skip the dismiss.
        progressDialog = null;
      }
      finish();
    }
  }

  /*
   * If adding members failed, dismiss progressDialog and show alert
   */
  private void onAddMembersFailed(Tagline tagline) {
    if (tagline.text.equals(conversation.getConversationId())) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      //display error to user
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.messenger_failed_add_members));
      builder.setTitle(getString(R.string.app_name));
      builder.setPositiveButton(getString(R.string.ok), null);
      builder.setCancelable(true);
      builder.create().show();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Drawer items are handled first; only what the drawer leaves reaches the switch below.
    if (super.handleDrawerMenuItem(item)) {
      return true;
    }

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      default:
        return super.onOptionsItemSelected(item);
    }
    // Reached only for home, so a handled item reports true.
    return true;
  }

  // receive result from event bus
  public void onEventMainThread(Tagline tagline) {
    if (tagline != null) {
      // isActive decides success or failure; the text is checked against the conversation id
      // inside each handler.
      if (tagline.isActive()) {
        onAddMembersSucceeded(tagline);
      } else {
        onAddMembersFailed(tagline);
      }
    }
  }
}
