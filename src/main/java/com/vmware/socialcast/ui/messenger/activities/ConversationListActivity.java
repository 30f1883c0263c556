/*
 * Hosts a ConversationListFragment and acts as its NavigationListener: back closes this screen,
 * and adding opens ConversationCreationActivity with no extras, which there means a new
 * conversation.
 */
package com.vmware.socialcast.ui.messenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;

import com.ixlerio.R;
import com.vmware.socialcast.ui.messenger.conversation.ConversationListFragment;

public class ConversationListActivity extends e implements
  ConversationListFragment.NavigationListener {

  private ConversationListFragment listFragment;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conversation_list);

    // The fragment is added only when the layout has the container and there is no saved state, so
    // listFragment stays null after a restore.
    if (findViewById(R.id.conversationListFragmentContainer) != null) {
      if (savedInstanceState == null) {
        listFragment = new ConversationListFragment();
        e().a().a(R.id.conversationListFragmentContainer, listFragment).b();
      }
    }
  }

  //Interface implementation of ConversationListFragment.NavigationListener
  @Override
  public void onBack() {
    finish();
  }

  @Override
  public void onAddConversation() {
    Intent intent = new Intent(this, ConversationCreationActivity.class);
    startActivity(intent);
  }
}
