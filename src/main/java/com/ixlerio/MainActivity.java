/*
 * Acts as the app's top-level screen. On creation and on each new intent it decides whether to
 * show login, onboarding, the account authenticator, or the signed-in content, and it routes deep
 * links and notification extras to streams, groups, conversations and hashtag searches. It hosts a
 * dashboard drawer, a conversation list drawer and a content container. currentStreamId records
 * what the container holds, so selecting the same item again does not rebuild it. Input arrives as
 * EventBus events, local broadcasts, preference changes and activity results. Fragment changes
 * that cannot run after onSaveInstanceState are recorded in pending flags and replayed in
 * onPostResume.
 */
package com.ixlerio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.content.j;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.account.StartOnBoardingWebActivity;
import com.vmware.socialcast.account.SuccessOnBoardingWebActivity;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Alert;
import com.vmware.ixlerio.entity.Badge;
import com.vmware.ixlerio.entity.Banner;
import com.vmware.ixlerio.entity.Chip;
import com.vmware.ixlerio.entity.Cursor2;
import com.vmware.ixlerio.entity.Like;
import com.vmware.ixlerio.entity.Topic;
import com.vmware.ixlerio.entity.Frame;
import com.vmware.ixlerio.entity.Record;
import com.vmware.socialcast.gcm.NotificationHelper;
import com.vmware.socialcast.util.CommunityUrlParser;
import com.vmware.socialcast.util.ReceiverRegistry;
import com.vmware.socialcast.util.StringUtils;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.CredentialInvalidationReceiver;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.ui.common.NavigationBaseActivity;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.dashboard.activities.DashboardFilterActivity;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardListFragment;
import com.vmware.socialcast.ui.dashboard.items.Spacer;
import com.vmware.socialcast.ui.group.activities.GroupInfoActivity;
import com.vmware.socialcast.ui.group.GroupRefreshable;
import com.vmware.socialcast.ui.group.GroupView;
import com.vmware.socialcast.ui.group.SubtitleView;
import com.vmware.socialcast.ui.group.members.GroupDetailFragment;
import com.vmware.socialcast.ui.login.activities.LoginActivity;
import com.vmware.socialcast.ui.messenger.activities.ConversationCreationActivity;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.messenger.conversation.ConversationFragment;
import com.vmware.socialcast.ui.messenger.conversation.ConversationListFragment;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.StreamSelectionActivity;
import com.vmware.socialcast.ui.stream.items.StreamMessageItem;
import com.vmware.socialcast.ui.stream.fragments.StreamFragment;
import com.vmware.socialcast.ui.stream.supportClasses.StreamTitles;
import com.vmware.socialcast.ui.utils.BadgeDrawables;
import com.vmware.socialcast.ui.utils.ConversationIdParser;
import com.vmware.socialcast.ui.utils.GroupIdParser;
import com.vmware.socialcast.ui.utils.ItemIdParser;
import com.vmware.socialcast.ui.utils.MessageIdParser;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.SearchIntentUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Main navigation activity that route both to login/group/dashboard fragment
 */
public class MainActivity
    extends NavigationBaseActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener, DashboardFragment.SectionSelectionListener,
               DashboardFragment.NavigationListener,
               GroupView, GroupRefreshable, SubtitleView, ConversationListFragment.NavigationListener{

  /**
   * Each request code is distinct so onActivityResult can tell which child screen returned.
   * PERMISSION_REQUEST_CODE is passed to requestPermissionWithArgs and matched again in
   * onRequestPermissionsResult.
   */
  private static final int ACTIVITY_REQUEST_CODE_AUTHENTICATOR = 700;
  private static final int ACTIVITY_REQUEST_CODE_ONBOARDING = 800;
  private static final int UI_REQUEST_FILTER = 600;
  private static final int UI_REQUEST_STREAM = 9001;
  private static final int PERMISSION_REQUEST_CODE = 4;

  /**
   * The first two are action names for local broadcasts handled by uiRequestReceiver. The rest are
   * extra keys shared with intents this activity starts or receives.
   */
  private static final String UI_REQUEST_LOGOUT = "UI_REQUEST_LOGOUT";
  private static final String UI_REQUEST_HASHTAG_SEARCH = "UI_REQUEST_HASHTAG_SEARCH";
  private static final String UI_PARAMS_DO_NOT_SHOW_SPLASH = "UI_PARAMS_DO_NOT_SHOW_SPLASH";
  private static final String UI_PARAMS_SELECTED_GROUP_ID = "UI_PARAMS_SELECTED_GROUP_ID";
  private static final String UI_PARAMS_SELECTED_STREAM_ID = "UI_PARAMS_SELECTED_STREAM_ID";
  private static final String UI_PARAMS_SELECTED_CONVERSATION_ID = "UI_PARAMS_SELECTED_CONVERSATION_ID";
  private static final String UI_PARAMS_SELECTED_MESSAGE_ID = "UI_PARAMS_SELECTED_MESSAGE_ID";
  private static final String UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT = "UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT";
  private static final String UI_PARAMS_PRESENCE = "UI_PARAMS_PRESENCE";
  private static final String UI_PARAMS_QUERY = "UI_PARAMS_QUERY";
  /**
   * For these three keys only their presence in the launch intent matters to
   * handleNotificationExtras; their values are never read.
   */
  private static final String UI_MENTION_MORE_NOTIFICATION = "UI_MENTION_MORE_NOTIFICATION";
  private static final String UI_CONVERSATION_MORE_NOTIFICATION = "UI_CONVERSATION_MORE_NOTIFICATION";
  private static final String UI_ONE_TO_ONE_GROUP_MORE_NOTIFICATION = "UI_ONE_TO_ONE_GROUP_MORE_NOTIFICATION";

    /**
     * Holds the last StreamFragment built. openComposer reads its selected stream, and
     * openStreamFragment and openStreamIfChanged replace it whenever they create a new one.
     */
    private StreamFragment streamFragment;

    private TextView toolbarSubTitle;
    /**
     * Non-null only while a logout warning is on screen; showLogoutWarning checks it so a second
     * dialog is never stacked on the first.
     */
    private AlertDialog logoutDialog;
    /**
     * Container view of the conversation list drawer. setupDrawer2 sizes it, and the chat menu
     * modes lock or unlock it.
     */
    private View conversationListView;

  static {
    // NOTE: replace the following credentials with your oauth credentials (registered at OAuth Servers)
    String key         = "YOUR_OAUTH_KEY";
    String secret      = "YOUR_OAUTH_SECRET";
    String callbackUrl = "scsocialcastandroid://authorize";
    // Runs once when the class loads, before any instance uses IxlerioApi.
    IxlerioApi.getInstance(key, secret, callbackUrl);
  }

  /**
   * EventBus calls onEventMainThread handlers on the main thread, so each one may touch views
   * directly. Registration starts in onCreate and ends in onDestroy.
   */
  public void onEventMainThread(Record login) {
    handleDrawerCloseEvent();
  }

  public void onEventMainThread(Topic sessionFail) {
     showNetworkFailure();
  }

    public void onEventMainThread(Chip logout) {
        invalidateOptionsMenu();
    }

    /**
     * Only an active refresh event restarts the session flow; inactive ones are ignored.
     */
    public void onEventMainThread(Banner refresh) {
        if (refresh.isActive()) {
            onSessionRefresh();
        }
    }

    public void onEventMainThread(Like badge) {
        refresh();
    }

    public void onEventMainThread(Frame frame) {
        hideContent();
    }

  /**
   * Reports email referrals found in the "ref" query parameters of the intent.
   *
   * @param intent
   */
  public void processReferral(Intent intent) {
    // Referrals are tracked only when READ_PHONE_STATE is granted. Without it, the intent's ref
    // parameters are dropped rather than queued.
    if (permissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
      final Uri uri = Uri.parse(intent.toUri(0));

      if (uri != null) {
        final List<String> refs = uri.getQueryParameters("ref");
        if (refs != null && refs.size() > 0) {
          // Tracking runs off the main thread and is called once per "email" value. A URI with
          // ref=email twice therefore reports twice, and other ref values are ignored.
          new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... voids) {
              for (String ref : refs) {
                if ("email".equals(ref)) {
                  SessionManager.getInstance().trackReferral(SessionManager.getInstance().getContext(), uri);
                }
              }
              return null;
            }
          }.execute();
        }
      }
    }
  }

    private BroadcastReceiver restrictionsReceiver;

  /**
   * Logout ends the session and restarts the activity, while hashtag search forwards the query
   * extra. Whatever the action, content is also hidden whenever social chat is inactive.
   */
  private final BroadcastReceiver uiRequestReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(UI_REQUEST_LOGOUT)) {
          logoutSession();
          restartMainActivity();
      } else if (intent.getAction().equals(UI_REQUEST_HASHTAG_SEARCH)) {
        openHashtagSearch(intent);
      }

      if (!UserStatus.isSocialChatActive()) {
        hideContent();
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      needsRefresh = false;
      // greenrobot EventBus rejects a second registration of the same subscriber, so registration
      // is guarded.
      if(!EventBus.getDefault().isRegistered(this)){
          EventBus.getDefault().register(this);
      }


    // Created before routing, because routeIntent, dispatchPath and processReferral all consult
    // it.
    permissionHelper = new PermissionHelper();

    setContentView(R.layout.activity_main);

    // Set a Toolbar to replace the ActionBar.
    toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
    setSupportActionBar(toolbar);
    android.support.v7.app.a actionBar = f();
    actionBar.d(true);
    actionBar.c(false);

    // Show the splash unless the intent disables it
    if (!getIntent().getBooleanExtra(UI_PARAMS_DO_NOT_SHOW_SPLASH, false)) {
      // overlayView is assigned only when the splash is shown; when the extra is true it keeps its
      // previous value.
      overlayView = findViewById(R.id.splash_view);
      showContent();
    }

      titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

      // setLoading(true) attaches this listener to the title. It reads currentGroupId at click
      // time, so setTitle2 must have stored the id before the click.
      groupInfoClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent mainIntent = new Intent(MainActivity.this, GroupInfoActivity.class);
              mainIntent.putExtra(UI_PARAMS_SELECTED_GROUP_ID, currentGroupId);
              startActivity(mainIntent);
          }
      };

      // setLoading(false) attaches this listener for users who are not external contributors. The
      // picker's result comes back to onActivityResult under UI_REQUEST_STREAM.
      streamSelectionClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Stream picker
              Intent mainIntent = new Intent(MainActivity.this, StreamSelectionActivity.class);
              startActivityForResult(mainIntent, UI_REQUEST_STREAM);
          }
      };

      toolbarSubTitle = (TextView) toolbar.findViewById(R.id.toolbar_sub_title);

      // Outside social chat, the title and subtitle are drawn in white.
      if (!UserStatus.isSocialChatActive()) {
          titleView.setTextColor(Color.WHITE);
          toolbarSubTitle.setTextColor(Color.WHITE);
      }


      // Must follow the toolbar setup above, because the chat-mode drawer toggle is built with the
      // toolbar.
      setupDrawer2();

      // isChatEnabled is true whenever social chat is active. The list is therefore added here
      // only for non-chat sessions whose account is missing or private. updateChatMenu adds or
      // removes it again later as the mode changes.
      if(!isChatEnabled()) {
          addConversationListFragment();
      }

      registerPreferenceListener();

      registerReceivers();

      // The default stream is forced when the session expired or social chat is inactive.
      // onDestroy clears the expired flag, so the next creation is not forced for that reason.
      if (((SocialcastApplication) getApplication()).isSessionExpired() || !UserStatus.isSocialChatActive()) {
          routeIntent(true);
      } else {
          routeIntent(false);
      }

      // The reverse of the previous test: only an active chat session that has not expired is
      // refreshed on creation.
      if (UserStatus.isSocialChatActive() && !((SocialcastApplication) getApplication()).isSessionExpired()) {
          refresh();
      }
  }

  @Override protected void initDrawerContent() {
    appComponent.styleToolbar(toolbar);
  }

  @Override protected void onNewIntent(Intent intent) {
    // Handle the new intent in place rather than starting a new activity
    super.onNewIntent(intent);

      // Records that a new intent arrived; while this is set, StreamMessageItem events stop
      // opening the default stream.
      needsRefresh = true;

    // After setIntent, getIntent returns the new intent, which routeIntent, openAuthenticator and
    // onPostResume all read.
    setIntent(intent);

      // A navigation already under way keeps its target; otherwise routing starts again from the
      // default stream.
      if (!navigating) {
          routeIntent(true);
      } else {
          routeIntent(false);
      }

      // Content is hidden after every new intent, whichever way routing went.
      hideContent();
  }

  /**
   * Returns true when routing may continue. A cross-community id hands the URI to Navigator. An
   * empty id on a data intent while logged in shows a not-found toast. In both stopping cases the
   * activity finishes only if StringUtils.isEmptyUri reports the URI empty.
   */
  private boolean tryHandleRoute(Intent intent, Uri uri, String itemId) {
    if ("CROSSCOMMUNITY".equals(itemId)) {
      Navigator.getInstance().openLink(this, uri);
      if (StringUtils.isEmptyUri(uri)) {
        finish();
      }
      return false;
    } else if (intent.getData() != null && "".equals(itemId) && SessionManager.getInstance().isLoggedIn()) {
      Toast.makeText(this, getResources().getString(R.string.group_or_message_404), Toast.LENGTH_SHORT).show();
      if (StringUtils.isEmptyUri(uri)) {
        finish();
      }
      return false;
    } else {
      return true;
    }
  }

  /**
   * Decides what the current intent shows. It pulls a path and item id from the URI and sends
   * onboarding, authorize and unresolved links to their screens. Otherwise it restores the session
   * and opens content, falling back to the login screen when no session can be restored.
   * forceDefault opens the default stream before any linked item.
   */
  private void routeIntent(boolean forceDefault) {
    String itemId = "";
    String path = "";
    Intent intent = getIntent();
    Uri uri = Uri.parse(intent.toUri(0));

      if (uri != null) {
          // The comments and messages checks exclude each other, but each later check still runs
          // and overwrites path and itemId. Example: a URI containing both "/messages/" and
          // "/groups/" ends with path "/groups/" and the id from the group parser.
          if (uri.toString().contains("/comments/")) {
              itemId = ItemIdParser.parseItemId(intent);
              if (!tryHandleRoute(intent, uri, itemId)) {
                  return;
              }
              path = "/comments/";
          } else if (uri.toString().contains("/messages/")) {
              itemId = MessageIdParser.parseMessageId(intent);
              if (!tryHandleRoute(intent, uri, itemId)) {
                  return;
              }
              path = "/messages/";
          }

      if (uri.toString().contains("/conversations/")) {
          itemId = ConversationIdParser.parseConversationId(intent);
          if (!tryHandleRoute(intent, uri, itemId)) {
              return;
          }
          path = "/conversations/";

      }


      if (uri.toString().contains("/groups/")) {
          itemId = GroupIdParser.parseGroupId(intent);

          if (!tryHandleRoute(intent, uri, itemId)) {
              return;
          }
          path = "/groups/";
      }


      if (uri.toString().contains("/topics/")) {
          itemId = SearchIntentUtils.getHashtagSearchFromIntent(intent);
          if (!tryHandleRoute(intent, uri, itemId)) {
              return;
          }
          path = "/topics/";
      }

      // Without READ_PHONE_STATE, the path and id are attached to the permission request and
      // replayed by onRequestPermissionsResult; dispatchPath below then opens nothing for this
      // intent.
      if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(itemId)) {
          if (!permissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
              permissionHelper.requestPermissionWithArgs(this,
                      Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_CODE, new Object[]{path, itemId});
          }
      }
      }
    // These checks run in order: onboarding links first, then authorize links, then any link whose
    // itemId stayed empty. The last group includes every data URI that matched none of the path
    // patterns.
    if (intent.getData() != null) {
      // Invite and activation links start the onboarding flow
      if(uri.toString().contains("invites/accept/") || uri.toString().contains("/activate")){
        Intent activateAccount = new Intent(this, StartOnBoardingWebActivity.class);
        activateAccount.setData(getIntent().getData());
        startActivityForResult(activateAccount, ACTIVITY_REQUEST_CODE_ONBOARDING);
        return;
      } else if (uri.toString().contains("authorize") && uri.toString().contains("community_domain")) {
        if (SessionManager.getInstance().isLoggedIn()) {
          List<String> communityNames = uri.getQueryParameters("community_domain");
          if (communityNames != null && communityNames.size() > 0) {
            for (String communityName : communityNames) {
              if (communityName.equals(IxlerioApi.getInstance().getCallbackUri().getHost())) {
                openAuthenticator();
                return;
              }
            }
          }

          showLogoutWarning();
          return;
        } else {
          openAuthenticator();
          return;
        }
      }

      // Links without a resolvable item go to the authenticator
      if ("".equals(itemId)) {
          openAuthenticator();
          return;
      }
    }

    // With a restored session the steps run in this order: the default stream, then any linked
    // item, then the notification extras.
    if (SessionManager.getInstance().restoreSession(this)) {
      showUpNavigation();

      // Open the default stream when requested
      if (forceDefault) {
        openDefaultStream();
      }

      if (dispatchPath(path, itemId)) {
          hideContent();
      }

      // Handle notification extras
      handleNotificationExtras(intent);

      // GCM setup is attempted on every routed intent that has a session, not only at creation.
      if (checkPlayServices()) {
        SessionManager.getInstance().initGcm(getApplicationContext());
      }

      if (NetworkUtils.isNetworkConnected()) {
        reloginIfNeeded();
      } else {
        hideContent();
      }
    } else {
      hideUpNavigation();
      // Posting with a 1 ms delay starts the login screen after the current main-thread work, such
      // as the rest of onCreate, has finished.
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          openLogin();
        }
      }, 1);
    }

    // Reached only when no branch above returned early.
    processReferral(intent);
  }

  /**
   * Returns true once an item screen has been opened, which is the caller's cue to hide content.
   * It needs READ_PHONE_STATE and a non-empty itemId. "/messages/" and "/comments/" both open
   * message detail, and an unknown path returns false.
   */
  private boolean dispatchPath(String path, String itemId) {
    if (permissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
      if (!TextUtils.isEmpty(itemId)) {
        if (path.equals("/messages/") || path.equals("/comments/")) {
          Navigator.getInstance().openMessageDetail(this, itemId, false);
        } else if (path.equals("/conversations/")) {
            Navigator.getInstance().openConversation(this,itemId);
        } else if (path.equals("/groups/")) {
          Navigator.getInstance().openGroup(this, itemId);
        } else if (path.equals("/topics/")) {
          Navigator.getInstance().openHashtagSearch(this, itemId);
        } else {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // When permissionHelper reports the result as handled, the stored path and id are dispatched.
    // Fewer than two stored values opens nothing.
    if (permissionHelper.onRequestPermissionsResult(this, PERMISSION_REQUEST_CODE, permissions, grantResults)) {
      Object[] args = permissionHelper.getPendingArgs();
      if (args != null && args.length > 1 && dispatchPath((String) args[0], (String) args[1])) {
        hideContent();
      }
    }
  }

  /**
   * Passes on the current intent's data, so the authenticator receives the link that triggered it.
   */
  private void openAuthenticator() {
    Intent manageAccounts = new Intent(this, IxlerioAccountAuthenticatorActivity.class);
    manageAccounts.setData(getIntent().getData());
    startActivity(manageAccounts);
  }

  /**
   * Started for a result: cancelling login comes back as ACTIVITY_REQUEST_CODE_AUTHENTICATOR, and
   * onActivityResult then finishes this activity.
   */
  private void openLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_AUTHENTICATOR);
  }

  /**
   * Returns true only when the availability check yields 0; every other result returns false. A
   * breadcrumb is logged when the store package is not installed.
   */
  private boolean checkPlayServices() {
    final com.google.android.gms.common.d gcm = com.google.android.gms.common.d.a();
      final int result = gcm.a(this);

    // 0 means Play Services are available
    if (result == 0) {
      return true;
    }

    if (AppUtils.isPackageInstalled("com.android.vending", 0)) {
      if (gcm.a(result)) {
          gcm.a(this, result, 9000).show();
      }
    } else {
      Crittercism.leaveBreadcrumb("This device is not supported for GCM.");
    }
    return false;
  }

    /**
     * Each extra is checked on its own, so one intent can trigger several actions. They run in
     * this order: mentions stream, conversation list, message detail, conversation, one-to-one
     * group.
     */
    private void handleNotificationExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(UI_MENTION_MORE_NOTIFICATION)) {
            closeDrawers();
            openStreamWithDrawer(getMentionsStream().getId(), false);
        }

        // In chat mode the conversations live in the left drawer; otherwise Navigator opens a
        // separate conversation list.
        if (bundle != null && (bundle.containsKey(UI_CONVERSATION_MORE_NOTIFICATION) || bundle.containsKey(UI_ONE_TO_ONE_GROUP_MORE_NOTIFICATION))) {
            if (UserStatus.isSocialChatActive()) {
                drawerLayout.e(Gravity.LEFT);
            } else {
                Navigator.getInstance().openConversationList(this);
            }
        }

        if (bundle != null && bundle.containsKey(UI_PARAMS_SELECTED_MESSAGE_ID)) {
            String messageId = bundle.getString(UI_PARAMS_SELECTED_MESSAGE_ID);
                Navigator.getInstance().openMessageDetail(this, messageId, true);
        }

        if (bundle != null && bundle.containsKey(UI_PARAMS_SELECTED_CONVERSATION_ID)) {
            String conversationId = bundle.getString(
                    UI_PARAMS_SELECTED_CONVERSATION_ID);
                Navigator.getInstance().openConversation(this, conversationId);
        }

        if (bundle != null && bundle.containsKey(UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT)) {
            String groupId = bundle.getString(UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT);
            Navigator.getInstance().openGroup(this,groupId);
        }
    }

  /**
   * Undoes the registrations made in onCreate and registerReceivers. restrictionsReceiver stays
   * null below Lollipop, hence the check.
   */
  @Override protected void onDestroy() {
      if(EventBus.getDefault().isRegistered(this)){
          EventBus.getDefault().unregister(this);
      }

    ReceiverRegistry.getInstance().a(uiRequestReceiver);
    CredentialInvalidationReceiver.unregister(this);

    if (restrictionsReceiver != null) {
      unregisterReceiver(restrictionsReceiver);
    }

    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    ((SocialcastApplication) getApplication()).setSessionExpired(false);

    super.onDestroy();
  }

  /**
   * Set by onSessionRefresh when state has already been saved; onPostResume then reopens the
   * default stream.
   */
  private boolean sessionRefreshPending = false;

  /**
   * navigating is set even when no stream opens, except with a null or empty stream cache; a
   * non-empty cache without a default stream does nothing.
   */
  private void openDefaultStream() {
      // While navigating stays true, StreamMessageItem events skip reopening the default stream
      // until a non-primary item clears the flag.
      navigating = true;

      if(CacheManager.getInstance().getStreams() != null && CacheManager.getInstance().getStreams().size()>0) {
          MessageStream defaultStream = CacheManager.getInstance().getDefaultStream();
          if (defaultStream != null) {
              openStream(defaultStream);
          }
      }else{
          // Nothing to open yet: a later stream event may open it.
          navigating = false;
      }

  }

  @Override protected void setupDrawer() {

  }

    /**
     * Builds both drawers inside rootLayout: the dashboard fragment, a full-width conversation
     * list, and a drawer toggle whose form depends on chat mode.
     */
    private void setupDrawer2() {
        drawerLayout = (DrawerLayout) findViewById(R.id.rootLayout);

        f().c();

        setupDashboardFragment();

        conversationListView = findViewById(R.id.conversationListFragment);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        DrawerLayout.g params = (DrawerLayout.g) conversationListView.getLayoutParams();
        // Sets the drawer width in pixels
        params.width = (int) (width * 1.0f);
        conversationListView.setLayoutParams(params);

        if (UserStatus.isSocialChatActive()) {
            // In chat mode the toggle is built with the toolbar and installed through
            // setupDrawerToggle. The non-chat toggle below is built without the toolbar and wired
            // to the layout directly.
            drawerToggle = new android.support.v7.app.b(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                // The dashboard drawer view starts a data update. In non-chat mode, the
                // conversation list view may post a Cursor2 event instead.
                @Override public void a(View drawerView) {
                    KeyboardUtils.hideKeyboard(MainActivity.this);
                    if (drawerView.getId() == R.id.dashboard_fragment) {
                        startDataUpdate(MainActivity.this);
                    }
                }
            };
            setupDrawerToggle(drawerLayout, drawerToggle);
        } else {
            drawerToggle = new android.support.v7.app.b(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override public void a(View drawerView) {
                    KeyboardUtils.hideKeyboard(MainActivity.this);
                    if (drawerView.getId() == R.id.dashboard_fragment) {
                        startDataUpdate(MainActivity.this);
                    } else if (drawerLayout.j(conversationListView)) {
                        EventBus.getDefault().post(new Cursor2());
                    }
                }
            };
            drawerLayout.a(drawerToggle);
            drawerLayout.setScrimColor(Color.TRANSPARENT); // disable overlay
            drawerToggle.a();
        }

    }

    /**
     * Keeps one dashboard fragment whose type matches chat mode. With chat active, an existing
     * DashboardFragment is kept and anything else is replaced by a new one. With chat inactive, a
     * new DashboardListFragment goes in unless one is already there. A transaction runs only when
     * a fragment was created.
     */
    @Override protected void setupDashboardFragment() {
    Fragment fragment = null;
    Fragment existing = e().a(R.id.dashboard_fragment);
    boolean isSocialChat = UserStatus.isSocialChatActive();

    Crittercism.leaveBreadcrumb("isSocialChatActive: " + isSocialChat);

    if (isSocialChat && existing instanceof DashboardFragment) {
        // Do nothing
    } else {
      if (isSocialChat) {
        fragment = new DashboardFragment();
      } else if (!(existing instanceof DashboardListFragment)) {
        fragment = new DashboardListFragment();
      }

        if(fragment!=null) {
            ab trans = e().a();
            trans.b(R.id.dashboard_fragment, fragment);
            trans.b();
            e().b();
        }
    }
  }

    /**
     * Set when the chat-mode preference changes after state was saved; onPostResume then restarts
     * the activity if chat has become inactive.
     */
    private boolean pendingFragmentReload;

  private void registerPreferenceListener() {
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Reacts only to "isSocialChatActive", compared ignoring case, so other keys such as the ones
   * saveCommunity writes pass through. Turning chat off restarts the activity at once, even when
   * the fragment swap itself was deferred.
   */
  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equalsIgnoreCase("isSocialChatActive")) {
      if (stateSaved) {
        pendingFragmentReload = true;
      } else {
        setupDashboardFragment();
      }

        if(!UserStatus.isSocialChatActive() ){
            restartMainActivity();
        }

      invalidateOptionsMenu();
    }
  }

  /**
   * Both actions are delivered to uiRequestReceiver, which tells them apart by action name.
   */
  private void registerReceivers() {
    j broadcastManager = ReceiverRegistry.getInstance();
    broadcastManager.a(uiRequestReceiver);
    broadcastManager.a(uiRequestReceiver, new IntentFilter(UI_REQUEST_HASHTAG_SEARCH));
    broadcastManager.a(uiRequestReceiver, new IntentFilter(UI_REQUEST_LOGOUT));

    // Restrictions are read once now and again on each ACTION_APPLICATION_RESTRICTIONS_CHANGED
    // broadcast.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      applyAppRestrictions();
      restrictionsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
          applyAppRestrictions();
        }
      };
      registerReceiver(restrictionsReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private void applyAppRestrictions() {
    UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
    Bundle resources = userManager.getApplicationRestrictions(getApplicationContext().getPackageName());
    if (resources!=null) {
      String community = resources.getString("Community");
      if (community!=null && !community.isEmpty()) {

        Uri uri = CommunityUrlParser.parse(community);
        SessionManager.getInstance().setManagedCommunity(community);
        SessionManager.getInstance().getOauthConfig().setCallbackUri(uri);
        saveCommunity(uri.getHost(), uri.getScheme()+"://"+uri.getHost());
      }
    }
  }

  /**
   * commit writes synchronously, so both values are stored before this returns.
   */
  private void saveCommunity(String name, String url) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("currentCommunityUrl", url);
    editor.putString("currentCommunityName", name);
    editor.commit();
  }

  /**
   * From here until onPostResume, stateSaved makes fragment changes and the session refresh record
   * pending flags instead of running.
   */
  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    stateSaved = true;
  }

  /**
   * Replays deferred work in order: session refresh, chat-mode restart, conversation list removal,
   * then conversation list addition. It then honours the ShowSocialChatLeftNavigation extra and
   * hides content while a navigation is under way.
   */
  @Override protected void onPostResume() {
    super.onPostResume();
    stateSaved = false;
    if (sessionRefreshPending) {
      sessionRefreshPending = false;

      // Reopen default stream
      showUpNavigation();
      openDefaultStream();
    }
    if (pendingFragmentReload) {
      pendingFragmentReload = false;
      if (!UserStatus.isSocialChatActive()) {

          hideContent();

          restartMainActivity();

      }
    }

    if (pendingConversationRemoval) {
      pendingConversationRemoval = false;
        removeConversationListFragment();
    }

    if (pendingConversationAdd) {
      pendingConversationAdd = false;
        addConversationListFragment();
    }

      if (getIntent().getBooleanExtra("ShowSocialChatLeftNavigation", false)) {
          drawerLayout.e(Gravity.LEFT);
      }

      if (navigating) {
          hideContent();
      }

      if(drawerLayout!=null && drawerLayout.h(Gravity.LEFT)) {
          selectDefaultStream();
      }
  }

  private boolean stateSaved;
  private boolean pendingConversationRemoval;
    private boolean pendingConversationAdd;

  private void showUpNavigation() {
    f().b(true);
    f().e(true);
    f().b();
  }

  private void hideUpNavigation() {
    f().b(false);
    f().e(false);
    f().c();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Sync the toggle state after onRestoreInstanceState has occurred.
      if (drawerToggle != null) {
          drawerToggle.a();
      }
  }

  /**
   * Cached by onCreateOptionsMenu. onPrepareOptionsMenu and both chat modes dereference them, so
   * those must not run before the menu exists.
   */
  private MenuItem recentChatMenuItem;
  private MenuItem composeMenuItem;

  @Override
  public boolean onCreateOptionsMenu(Menu menu){
      getMenuInflater().inflate(R.menu.main_menu, menu);


      recentChatMenuItem = menu.findItem(R.id.action_recent_chat);
      composeMenuItem = menu.findItem(R.id.action_compose);
      return true;
  }
  
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
      // drawerToggle is assigned in both branches of setupDrawer2 during onCreate, so it is set by
      // the time configuration changes arrive.
      drawerToggle.a(newConfig);
  }

  /**
   * Runs after each invalidateOptionsMenu, such as on a Chip event or a chat-mode change, so the
   * menu and the conversation drawer follow the current mode. Compose is shown only outside social
   * chat.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
      updateChatMenu();

      if (UserStatus.isSocialChatActive()) {
        composeMenuItem.setVisible(false);
      } else {
          composeMenuItem.setVisible(true);
          composeMenuItem.setIcon(R.drawable.actionbar_compose);
      }

      return true;
  }

    private void updateChatMenu() {
        if (isChatEnabled()) {
            enterChatMode();
        } else {
            enterNavMode();

        }
    }

    /**
     * Chat mode has no conversation list drawer: the recent-chat action is hidden and the list
     * fragment is removed.
     */
    private void enterChatMode() {
        recentChatMenuItem.setVisible(false);
        removeConversationListFragment();
        drawerLayout.a(1, conversationListView); // locked closed
    }

    private void enterNavMode() {
        recentChatMenuItem.setVisible(true);
        recentChatMenuItem.setIcon(R.drawable.actionbar_chat);
        addConversationListFragment();
        drawerLayout.a(0, conversationListView); // unlocked
    }

    /**
     * Returns at once if a list fragment is already present, so repeated calls never stack
     * fragments. After state has been saved, the add waits for onPostResume.
     */
    private void addConversationListFragment() {
        if (e().a(R.id.conversationListFragment) != null) return;

        if (stateSaved) {
            pendingConversationAdd = true;
        } else {
            ConversationListFragment fragment =
                    new ConversationListFragment();
            ab trans = e().a();
            trans.a(R.id.conversationListFragment, fragment).b();
            e().b();
        }
    }

    /**
     * Does nothing when no list fragment is present; after state has been saved, the removal waits
     * for onPostResume.
     */
    private void removeConversationListFragment() {
        Fragment fragment = e().a(R.id.conversationListFragment);
        if (fragment != null) {
            if (stateSaved) {
                pendingConversationRemoval = true;
            } else {
                e().a().a(fragment).b();
            }
        }
    }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer toggle gets first claim on every item; ids not matched below fall through to the
    // superclass.
    if (drawerToggle.a(item)) {
      return true;
    } else {
    switch (item.getItemId()) {
      case R.id.action_search:
          openSearch();
        return true;
        case R.id.action_compose:
            openComposer();
            return true;
        case R.id.action_recent_chat:
            openRecentChatsDrawer();
            return true;
    }

    return super.onOptionsItemSelected(item);
    }
  }

    private void openRecentChatsDrawer() {
        drawerLayout.e(Gravity.RIGHT);
    }

    private void openComposer() {
      Intent composerIntent = new Intent(this, ComposerActivity.class);
      // The selected stream's message id is sent as UI_PARAMS_SELECTED_GROUP_ID only when a stream
      // fragment has a selected stream with a message and the title is not the home string;
      // otherwise the composer opens with no group.
      if (streamFragment != null && streamFragment.getSelectedStream() != null &&
                  !getString(R.string.home).equals(titleView.getText()) &&
              streamFragment.getSelectedStream().getMessage() != null) {
          composerIntent.putExtra(UI_PARAMS_SELECTED_GROUP_ID, streamFragment.getSelectedStream().getMessage().getId());
      }
      startActivity(composerIntent);
  }

  private void logoutSession() {
    SessionManager.getInstance().logout();
    ReceiverRegistry.getInstance().a(uiRequestReceiver);
  }

  /**
   * Filter and stream picker results are only stored in pendingFilterResult and
   * pendingStreamResult; nothing in this method acts on them further. Every request code is then
   * passed to the superclass.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch(requestCode) {
        case ACTIVITY_REQUEST_CODE_AUTHENTICATOR:
      // User pressed back.
      if (resultCode == RESULT_CANCELED) {
        finish();
      }
      break;
      case ACTIVITY_REQUEST_CODE_ONBOARDING:
          // On success the returned data is handed to SuccessOnBoardingWebActivity. Either way this
          // activity finishes, as it does when the login screen is cancelled.
          if (resultCode == RESULT_OK) {
              Intent onboardingSuccess = new Intent(this, SuccessOnBoardingWebActivity.class);
              onboardingSuccess.setData(intent.getData());
              startActivity(onboardingSuccess);
          }
          finish();
          break;
          case UI_REQUEST_FILTER:
            if (resultCode == RESULT_OK) {
                pendingFilterResult = intent;
            }
      break;

          case UI_REQUEST_STREAM:
            if (resultCode == RESULT_OK) {
                pendingStreamResult = intent;
            }
      break;
    }

    super.onActivityResult(requestCode, resultCode, intent);
  }

    private void openStream(MessageStream stream) {
        if (stream != null) {
            hideContent();

            if (stream.getName().equals("Home") || stream.getName().equals("Home Stream")) {
                openStreamFragment(stream);
                resetToHomeStream();
                resetToolbarTitle();
            } else if (stream.getName().equals("@Mentions")) {
                openStreamFragment(stream);
                selectMentions();
            } else if(stream.getMessage() != null) {
                // The cast requires the stream to be a Reaction; any other MessageStream here
                // throws ClassCastException.
                openGroupFromStream((Reaction) stream);
                openGroupStream(stream.getMessage().getId());
            }
            selectDefaultStream();
        }
    }

    private void openGroupFromStream(Reaction stream) {
        android.support.v4.app.u fm = e();

        // Reselecting the group already in the container changes nothing. Otherwise a
        // GroupDetailFragment replaces the content and currentStreamId becomes the group id.
        // Groups use toolbar elevation 0, while streams use 4.
        if (!stream.getMessage().getId().equals(currentStreamId)) {
            Bundle params = new Bundle();
            params.putString(UI_PARAMS_SELECTED_GROUP_ID, stream.getMessage().getId());


            resetToolbarState();

            Fragment groupFragment = new GroupDetailFragment();
            groupFragment.setArguments(params);

            ab trans = fm.a();
            trans.b(R.id.rootContainer, groupFragment);
            trans.c();
            fm.b();

            setTitle(stream.getName());
            setToolbarElevation(0);

            currentStreamId = stream.getMessage().getId();
        }
    }


    private void openStreamFragment(MessageStream stream) {
        android.support.v4.app.u fm = e();
        // In the popping branch no new fragment is built: only the title and toolbar change, and
        // currentStreamId is cleared. The other branch builds a StreamFragment for this stream and
        // records its id.
        if (fm.d() >= 1) {
            fm.a(null, 1); // pop back stack inclusive

            setTitle(StreamTitles.localizeStreamTitle(this, stream.getName()));

            resetToolbarTitle();
            setToolbarElevation(4);

            currentStreamId = "";
        } else {

            final String streamId = stream.getId();
            Bundle params = new Bundle();
            params.putString(UI_PARAMS_SELECTED_STREAM_ID, streamId);

            streamFragment = new StreamFragment();
            streamFragment.setArguments(params);

            ab trans = fm.a();
            trans.b(R.id.rootContainer, streamFragment);
            trans.c();
            fm.b();

            setTitle(StreamTitles.localizeStreamTitle(this, stream.getName()));
            setToolbarElevation(4);

            currentStreamId = stream.getId();
        }
    }

    private void resetToolbarTitle() {
        // Outside chat mode this does nothing. In chat mode it hides the subtitle and title badges
        // and points the title click at the stream picker, or at nothing for external
        // contributors.
        if (UserStatus.isSocialChatActive()) {
            showEmpty();
            hideProgress();
            setLoading(false);
        }
    }

    /**
     * Rebuilds only when the stream id differs from currentStreamId; a null stream or the same id
     * leaves everything as it is. isHome chooses the lighter home reset of the toolbar over the
     * full one.
     */
    private void openStreamIfChanged(MessageStream stream, boolean isHome) {
        if (stream != null) {
            final String streamId = stream.getId();

            if (!streamId.equals(currentStreamId)) {
                Bundle params = new Bundle();
                params.putString(UI_PARAMS_SELECTED_STREAM_ID, streamId);

                streamFragment = new StreamFragment();
                streamFragment.setArguments(params);
                replaceContent(streamFragment, streamId);

                setTitle(StreamTitles.localizeStreamTitle(this,stream.getName()));

                if (isHome) {
                    resetToolbarTitle();
                } else {
                    resetToolbarState();
                }

                setToolbarElevation(4);
            }
        }
    }

    /**
     * statusMessage is used as the group id, and nothing happens when it is already current. If it
     * is the default stream's group, that stream reopens through openGroupFromStream without
     * presence or counts. Otherwise a new GroupDetailFragment receives the id, the presence value
     * and any unread counts.
     */
    private void openGroupWithPresence(final String groupName, final String statusMessage, final UnreadCounts unreadCount, final int online) {
        if (!statusMessage.equals(currentStreamId)) {
            MessageStream bookmark = CacheManager.getInstance().getDefaultStream();
            if (bookmark != null && bookmark.getMessage() != null && bookmark.getMessage().getId().equals(statusMessage)) {
                popBackStackIfAny();
                openGroupFromStream((Reaction) bookmark);
            } else {
                Bundle params = new Bundle();
                params.putString(UI_PARAMS_SELECTED_GROUP_ID, statusMessage);
                params.putInt(UI_PARAMS_PRESENCE, online);
                if(unreadCount != null){
                    unreadCount.saveToBundle(params);
                }

                resetToolbarState();

                Fragment groupFragment = new GroupDetailFragment();
                groupFragment.setArguments(params);
                replaceContent(groupFragment, statusMessage);

                setTitle(groupName);
                setToolbarElevation(0);
            }
        }
    }

    /**
     * statusMessage is used as the conversation id; an unchanged id does nothing.
     */
    private void openConversation(final String conversationName, final UnreadCounts unreadCounts, final String statusMessage, final int online) {
        if (!statusMessage.equals(currentStreamId)) {
            Bundle params = new Bundle();
            params.putString(UI_PARAMS_SELECTED_CONVERSATION_ID, statusMessage);
            params.putInt(UI_PARAMS_PRESENCE, online);

            ConversationFragment conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(params);
            replaceContent(conversationFragment, statusMessage);

            setTitle(conversationName);

            resetToolbarState();

            setToolbarElevation(4);
        }
    }

    /**
     * Clears the back stack first, then swaps in the fragment and records streamId as the new
     * currentStreamId.
     */
    private void replaceContent(Fragment fragment, String streamId) {
        popBackStackIfAny();

        ab trans = e().a();
        trans.b(R.id.rootContainer, fragment);
        trans.a((String) null);
        trans.b();

        currentStreamId = streamId;
    }

    @Override
    public void onBackPressed() {
      // Open drawers close first, left before right. With an empty back stack the activity
      // finishes. Otherwise the stack is popped and the toolbar restored for the default stream,
      // chosen by name as in openStream. A missing default stream also finishes the activity.
      if (drawerLayout.g(Gravity.LEFT)) {
        drawerLayout.f(Gravity.LEFT);
      } else if (drawerLayout.g(Gravity.RIGHT)) {
        drawerLayout.f(Gravity.RIGHT);
      } else {
            android.support.v4.app.u fm = e();
            if (e().d() == 0){
            finish();
        }else {
                fm.a(null, 1); // pop back stack inclusive

                Reaction defaultStream = CacheManager.getInstance().getDefaultStream();
                if (defaultStream == null) {
                    finish();
                    return;
                }
                if (defaultStream.getId().equals(currentStreamId)) {
                    finish();
                }

                if (defaultStream.getName().equals("Home") || defaultStream.getName().equals("Home Stream")) {
                    setTitle(R.string.home);
                    resetToHomeStream();

                    setToolbarElevation(4);
                    resetToolbarTitle();
                } else if (defaultStream.getName().equals("@Mentions")) {
                    setTitle(StreamTitles.localizeStreamTitle(this, defaultStream.getName()));
                    selectMentions();
                    setToolbarElevation(4);
                } else if(defaultStream.getMessage() != null) {
                    setTitle(defaultStream.getMessage().getName());
                    setToolbarElevation(0);

                    resetToolbarState();
                    openGroupFromStream(defaultStream);
                    openGroupStream(defaultStream.getMessage().getId());
                }

                // Cleared so the next selection of any stream, group or conversation is treated as
                // new.
                currentStreamId = "";
            }
      }
    }

    private void popBackStackIfAny(){
        android.support.v4.app.u fm = e();
        if (fm.d() >= 1) {
            fm.a(null, 1); // pop back stack inclusive
        }
    }

    /**
     * Looks up the cached stream by id. A stream whose localized title equals the home string goes
     * through openStream for a full home reset. Anything else, including an unknown id that yields
     * null, goes to openStreamIfChanged, which ignores null. force is passed on as isHome.
     */
    private void openStreamWithDrawer(final String streamId, boolean force) {
        MessageStream bookmark = (MessageStream) CacheManager.getInstance().getStreamsById().get(streamId);
        String title = bookmark != null ?
                StreamTitles.localizeStreamTitle(this, bookmark.getName()) : "";

        if (bookmark != null && getResources().getString(R.string.home).equals(title)) {
            openStream(bookmark);
        } else {
            openStreamIfChanged(bookmark, force);
        }
    }

    private void closeDrawers() {
        if (drawerLayout.g(Gravity.RIGHT))
        {
            drawerLayout.f(Gravity.RIGHT);
        }
        if (drawerLayout.g(Gravity.LEFT))
        {
            drawerLayout.f(Gravity.LEFT);
        }
    }

    /**
     * Copies only the query extra from the broadcast intent.
     */
    private void openHashtagSearch(Intent intent) {
        Intent searchIntent = new Intent(this, HashtagSearchActivity.class);
        searchIntent.putExtra(UI_PARAMS_QUERY, intent.getStringExtra(UI_PARAMS_QUERY));
        startActivity(searchIntent);
    }

    private void handleDrawerCloseEvent() {
        closeDrawers();
    }

    /**
     * Unless state has been saved, the pending refresh runs now instead of at the next resume.
     */
    private void onSessionRefresh() {
        sessionRefreshPending = true;

        if (checkPlayServices()) {
            SessionManager.getInstance().initGcm(getApplicationContext());
        }

        if (!stateSaved) {
            sessionRefreshPending = false;
            showUpNavigation();
            openDefaultStream();
        }
    }

    private void showNetworkFailure(){
        Toast.makeText(this, R.string.network_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Tab 3 starts the filter screen at once. Other tabs need drawerLayout to exist and pass its
     * LEFT check. The normal toggle is then swapped for a one-shot toggle whose b callback
     * restores it and then runs the action. Tabs 0 and 1 both open the current user's profile, tab
     * 2 opens settings, and tab 4 opens the bookmark stream or shows a not-found toast.
     */
    @Override
    public void openTab(final int tab) {

        // Tab 3 opens the dashboard filters
        if (3 == tab) {
            Intent intent = new Intent(this, DashboardFilterActivity.class);
            startActivityForResult(intent, UI_REQUEST_FILTER);
        } else {
            if (drawerLayout == null || !drawerLayout.g(Gravity.LEFT)) {
                return;
            }

            drawerLayout.b(drawerToggle);

            drawerLayout.a(new android.support.v7.app.b(this, drawerLayout, toolbar, R.string.drawer_open,
                    R.string.drawer_close) {

                @Override public void b(View drawerView) {
                    drawerLayout.b(this);
                    drawerLayout.a(drawerToggle);

                    switch (tab) {
                        case 0:
                        case 1:
                            User user = CacheManager.getInstance().getCurrentUser();
                            Navigator.getInstance().openUserProfile(MainActivity.this, user.getId());
                            break;
                        case 2:
                            openSettings();
                            break;
                        case 4:
                            final Reaction bookmark = getBookmarkStream();
                            if (bookmark == null) {
                                Toast toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.leftnav_bookmarks_not_found), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                openStreamWithDrawer(bookmark.getId(), false);
                            }
                            break;
                    }
                }
            });
            drawerLayout.f(Gravity.LEFT);
        }
    }

    /**
     * Uses the same one-shot toggle pattern as openTab. Tab 0 opens the first cached stream and
     * stores selection position -1, so it needs a non-empty stream cache. Tab 1 cancels the
     * mention notification and stores -2.
     */
    @Override public void openSubTab(final int tab) {
        if (drawerLayout == null || !drawerLayout.g(Gravity.LEFT)) {
            return;
        }

        drawerLayout.b(drawerToggle);

        drawerLayout.a(new android.support.v7.app.b(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override public void b(View drawerView) {
                drawerLayout.b(this);
                drawerLayout.a(drawerToggle);

                dashboardData = ((SocialcastApplication) getApplication()).getDashboardManager();

                switch (tab) {
                    case 0:
                        final MessageStream defaultStream = (MessageStream) CacheManager.getInstance().getStreams().get(0);
                        dashboardData.setSelectionPosition(-1L);

                        openStream(defaultStream);


                        break;
                    case 1:
                        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(NotificationHelper.MENTION_TYPE);

                        dashboardData.setSelectionPosition(-2L);
                        openStreamWithDrawer(getMentionsStream().getId(), false);
                        break;
                }
            }
        });
        drawerLayout.f(Gravity.LEFT);
    }

    /**
     * Uses the same deferred pattern. id must parse as a long, because it becomes the dashboard
     * selection position; a non-numeric id throws NumberFormatException inside the callback.
     */
    @Override public void onSectionSelected(final String name, final UnreadCounts unreadCount, final String id, final boolean isConversation, final int online) {
        if (drawerLayout == null || !drawerLayout.g(Gravity.LEFT)) {
            return;
        }

        drawerLayout.b(drawerToggle);
        drawerLayout.a(new android.support.v7.app.b(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override public void b(View drawerView) {
                drawerLayout.b(this);
                drawerLayout.a(drawerToggle);

                dashboardData = ((SocialcastApplication) getApplication()).getDashboardManager();
                dashboardData.setSelectionPosition(Long.parseLong(id));
                if(isConversation){
                    openConversation(name, unreadCount, id, online);
                }else
                    openGroupWithPresence(name,id, unreadCount,online);
                }
        });
        drawerLayout.f(Gravity.LEFT);
    }

    @Override
    public void onBack() {
        if (drawerLayout.g(Gravity.RIGHT)) {
            drawerLayout.f(Gravity.RIGHT);
        }
    }

    @Override
    public void onAddConversation() {
        startActivity(new Intent(this, ConversationCreationActivity.class));
    }

    /**
     * Social chat active always counts as enabled. Otherwise chat needs a current account that is
     * not private, and a null account counts as disabled.
     */
    private boolean isChatEnabled() {
        if (!UserStatus.isSocialChatActive()) {
            GroupFlags account = CacheManager.getInstance().getCurrentAccount();
          return account != null && !account.isPrivate();
        }
        return true;
    }

    // Group View interface methods
    private View.OnClickListener groupInfoClickListener;
    private View.OnClickListener streamSelectionClickListener;
    /**
     * Stored by setTitle2 and read by the group info listener when it fires.
     */
    private String currentGroupId;
    /**
     * Holds the id of the stream, group or conversation last placed in the content container, or
     * "" after a pop. The open methods compare against it to skip reloading the same item.
     */
    private String currentStreamId;

    @Override
    public void setSubtitle(CharSequence subtitle){
        setTitle(subtitle);
    }

    @Override
    public void showError(int error) {
        toolbarSubTitle.setVisibility(View.VISIBLE);
        toolbarSubTitle.setText(error);
    }

    /**
     * flags is used as the drawable resource shown at the end of the title.
     */
    @Override
    public void showTab(int flags) {
        final TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, flags, 0);
    }

    @Override
    public void onRefresh() {
        final TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setCompoundDrawables(null, null, BadgeDrawables.createContributorBadge(getResources().getString(R.string.external_group)), null);
    }

    public void resetToolbarState() {

        // The net effect: subtitle hidden, external indicator hidden, title drawables cleared,
        // carat hidden and title click removed. showProgress runs last, so the carat stays hidden
        // until setLoading shows it.
        showEmpty();
        hideProgress();
        showProgress();
    }

    @Override
    public void showEmpty() {
        toolbarSubTitle.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress(){
        final ImageView imageView = (ImageView) toolbar.findViewById(R.id.private_or_external_indicator);
        imageView.setVisibility(View.GONE);

        final TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void setLoading(boolean loading) {
        final ImageView indicator = (ImageView) toolbar.findViewById(R.id.carat);
        // The carat is shown in both cases. true links the title and carat to group info. false
        // links them to the stream picker, except for external contributors, where showProgress
        // hides the carat again and clears the title click.
        indicator.setVisibility(View.VISIBLE);
        if (loading) {
            titleView.setOnClickListener(groupInfoClickListener);
            indicator.setOnClickListener(groupInfoClickListener);
        } else {
            if(UserStatus.isExternalContributor())
                showProgress();
            else {
                titleView.setOnClickListener(streamSelectionClickListener);
                indicator.setOnClickListener(streamSelectionClickListener);
            }
        }
    }

    @Override
    public void showProgress(){
        final ImageView indicator = (ImageView) toolbar.findViewById(R.id.carat);
        indicator.setVisibility(View.GONE);
        // Only the title's listener is cleared; the carat keeps its listener but is hidden.
        titleView.setOnClickListener(null);
    }

    @Override
    public void setTitle2(String groupId) {
        this.currentGroupId = groupId;
    }

    @Override
    public void showTitleAndSubtitle(String name, String creatorName) {
        // creatorName is passed where openGroupWithPresence expects the group id, with no unread
        // counts and presence -1.
        openGroupWithPresence(name, creatorName, null, -1);
    }

    @Override
    public void clearList() {
        MessageStream bookmark = CacheManager.getInstance().getDefaultStream();
        // Only a default stream without a message, meaning it is not a group, is reopened.
        if (bookmark != null && bookmark.getMessage()==null)
            openStream(bookmark);
    }

    @Override
    public void refresh() {
        if(drawerLayout != null) {
            drawerLayout.e(Gravity.LEFT);
        }
    }

    private void setToolbarElevation(float elevation) {
        // Toolbar elevation is applied only from Lollipop on; earlier versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(elevation);
        }
    }

    /**
     * The default stream opens only when neither a new intent nor a navigation is pending. Items
     * that report a failed load end the navigation.
     */
    public void onEventMainThread(StreamMessageItem viewItem) {
        // Example: with both flags false, each item event hides content and reopens the default
        // stream; once onNewIntent has set needsRefresh, these events no longer do so.
        if(!needsRefresh && !navigating){
            hideContent();
            openDefaultStreamIfNeeded();
        }
        if(!viewItem.isPrimary()){
            navigating = false;
        }
    }

    private void openDefaultStreamIfNeeded(){
        // Skipped while the application reports an expired session.
        if(!((SocialcastApplication) getApplication()).isSessionExpired()) {
            openDefaultStream();
        }
    }

    @Override
    public void onEventMainThread(Spacer eventData) {
        openDefaultStreamIfNeeded();
        refresh();
    }

    @Override
    public void onEventMainThread(MessengerEvent event) {
        // Only action 1 is handled. The conversation and user checks run independently, so an
        // event whose two ids both equal currentStreamId reopens and refreshes twice.
        if (event.action == 1) {
            if (event.conversationId != null && event.conversationId.equals(currentStreamId)) {
                openDefaultStreamIfNeeded();
                refresh();
            }
            if (event.userId != null && event.userId.equals(currentStreamId)) {
                openDefaultStreamIfNeeded();
                refresh();
            }
        }

    }

    /**
     * A dialog is built only while logoutDialog is null; either button clears it.
     * Cancel merely closes the dialog when needsRefresh is set; otherwise it restarts the
     * activity.
     */
    protected void showLogoutWarning() {
        if (logoutDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.ezlink_logout_warning)
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            logoutDialog = null;
                            if (needsRefresh) {
                                dialog.cancel();
                            } else {
                                restartMainActivity();
                            }
                        }
                    })
                    .setPositiveButton(R.string.action_login, new DialogInterface.OnClickListener() {
                        // Login ends the session and opens the authenticator with the current
                        // intent's link.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            logoutSession();
                            openAuthenticator();
                            logoutDialog = null;
                        }
                    });
            logoutDialog = builder.create();
            logoutDialog.show();
        }
    }

    @Override
    public void selectTab(int status) {
        setNotificationDot(status);
    }

    private void setNotificationDot(int status) {
        // Status 1 shows a green dot, 0 a gray one, and any other value removes all title
        // drawables.
        if (status == 1) {
            setDotDrawable(getResources().getDrawable(R.drawable.green_dot_shape));
        } else if (status == 0) {
            setDotDrawable(getResources().getDrawable(R.drawable.gray_dot_shape));
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
        }
    }
    private void setDotDrawable(Drawable drawable) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set first: a 30 by 30
        // pixel dot, 10 pixels from the text.
        drawable.setBounds(0, 0, 30, 30);
        titleView.setCompoundDrawablePadding(10);
        titleView.setCompoundDrawables(null, null, drawable, null);
    }

    public void onEventMainThread(Badge badge){
        // The badge's title field is used as the stream id; a null or inactive badge is ignored.
        if(badge != null && badge.isActive()){
            closeDrawers();
            openStreamWithDrawer(badge.title, false);
        }
    }

    public void onEventMainThread(Alert alert){
        // Only an active alert opens settings.
        if(alert != null && alert.isActive()){
            openSettings();
        }
    }

}
