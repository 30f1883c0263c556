package com.vmware.socialcast.ui.messenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.user.supportClasses.SearchUserAdapter;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of the conversation whose id is in the intent; tapping a member opens that
 * user's profile.
 */
public class ConversationMemberListActivity extends NavigationBaseActivity {

  private Conversation conversation;
  private SearchUserAdapter adapter;
  private ListView memberListView;
  private ProgressBar loadingView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String conversationId = getIntent().getStringExtra("UI_PARAMS_SELECTED_CONVERSATION_ID");
    //get the relevant conversation from the cache manager
    conversation = CacheManager.getInstance().getConversationsById().get(conversationId);
    //sets up the layout for the activity
    if (UserStatus.isSocialChatActive()) {
      inflateContent(R.layout.activity_conversation_member_list);
    } else {
      setContentView(R.layout.activity_conversation_member_list);
    }
    //set up the action bar for this specific activity
    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    setupHomeButton();

    loadingView = (ProgressBar) findViewById(R.id.conversationMemberLoadingView);
    // Hidden from the start because the members come from the cache and no request is made here.
    loadingView.setVisibility(View.GONE);
    //create the ListView and populate it with the member list for the selected conversation
    memberListView = (ListView) findViewById(R.id.conversationMemberListView);
    // Members are copied into a new list, so the adapter never holds the conversation's own
    // collection.
    List<User> members = new ArrayList<>();
    for (User user : conversation.getMembers()) {
      members.add(user);
    }
    //use a SearchUserAdapter to populate the ListView
    adapter = new SearchUserAdapter(ConversationMemberListActivity.this, members);
    memberListView.setAdapter(adapter);
    //on click, take the user to the selected team users profile page
    memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is mapped back to its user through the adapter.
        User user = adapter.getUserAt(position);

        Intent intent = new Intent(ConversationMemberListActivity.this, UserProfileActivity.class);
        // Uses the same extra key other screens use to receive a selected user.
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
        startActivity(intent);
      }
    });
  }

  @Override
  protected void initDrawerContent() {
    appComponent.styleToolbar(toolbar);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu items handled by the base class take priority; only Home is handled here, and
    // everything else goes to the default handling.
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
