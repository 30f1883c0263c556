/*
 * Shows one messenger conversation as a paged message list with a composer, and handles its
 * actions: sending and retrying messages, attaching images or external files, starting meetings
 * through a presenter, and hiding, renaming or leaving the conversation. Work is queued as tasks
 * on NetworkRequestManager, and results come back as EventBus events. Most onEventMainThread
 * handlers check the event's conversationId against this fragment's id before touching the views.
 * The fragment registers on the bus in onCreate and unregisters in onDestroy, so handlers can run
 * with no activity attached and check for that first. Composer drafts go through CacheManager:
 * they are saved in onPause and restored once in onResume.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.account.AirwatchAttachmentWebActivity;
import com.vmware.ixlerio.account.OneDriveAttachmentPickerActivity;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.gcm.NotificationHelper;
import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.Attachments;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.ui.common.list.KeyboardDismissListener;
import com.vmware.socialcast.ui.common.widgets.NoNetworkConnectionView;
import com.vmware.socialcast.ui.dashboard.activities.PushNotificationLauncherActivity;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.group.GroupRefreshable;
import com.vmware.socialcast.ui.group.SubtitleView;
import com.vmware.socialcast.ui.group.members.MeetingOptionsDialog;
import com.vmware.socialcast.ui.messenger.activities.ConversationCreationActivity;
import com.vmware.socialcast.ui.messenger.activities.ConversationMemberListActivity;
import com.vmware.socialcast.ui.messenger.items.OldChatItem;
import com.vmware.socialcast.ui.messenger.tasks.AddMemberTask;
import com.vmware.socialcast.ui.messenger.tasks.FetchConversationTask;
import com.vmware.socialcast.ui.messenger.tasks.FlagConversationTask;
import com.vmware.socialcast.ui.messenger.tasks.LoadActivitiesTask;
import com.vmware.socialcast.ui.messenger.tasks.PostMessageTask;
import com.vmware.socialcast.ui.messenger.tasks.RemoveConversationTask;
import com.vmware.socialcast.ui.messenger.dto.ClearMessagesEvent;
import com.vmware.socialcast.ui.messenger.dto.ConversationLoadedEvent;
import com.vmware.socialcast.ui.messenger.dto.LeaveConversationEvent;
import com.vmware.socialcast.ui.messenger.dto.MessageUpdateEvent;
import com.vmware.socialcast.ui.messenger.dto.MessagesLoadedEvent;
import com.vmware.socialcast.ui.messenger.dto.MessengerEvent;
import com.vmware.socialcast.ui.messenger.dto.ReloadMessagesEvent;
import com.vmware.socialcast.ui.messenger.dto.RenameConversationEvent;
import com.vmware.socialcast.ui.messenger.renderers.MessageListAdapter;
import com.vmware.socialcast.ui.messenger.renderers.RemarkViewHolder;
import com.vmware.socialcast.ui.messenger.supportClasses.MessengerComposerView;
import com.vmware.ixlerio.ui.state.ModelViewMode;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.TempImageFiles;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.AttachmentValidator;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ConversationFragment extends Fragment implements EndlessScrollListener.LoadMoreListener, ConversationView, RemarkViewHolder.Host {

  /**
   * Bundle key that carries the tapped row's position from retryRemark into the option sheet's
   * listener.
   */
  private final String itemIndexKey = "item_index";

  /**
   * Bundle key for the camera output uri in saved state.
   */
  private final String cameraImageUriKey = "camera_image_uri";

  /**
   * Both are built in onCreateView; the detector receives every touch on the message list and
   * passes it to a KeyboardDismissListener.
   */
  protected GestureDetector.SimpleOnGestureListener gestureListener;
  protected GestureDetectorCompat gestureDetector;

  /**
   * Read from the fragment arguments in onCreateView; each filtered event handler compares its
   * event's id with this one.
   */
  private String conversationId;
  /**
   * Null until it is found in the CacheManager cache or delivered by a ConversationLoadedEvent.
   * Menu setup treats null as a non-private conversation, and saveDraft and restoreDraft skip when
   * it is null.
   */
  private Conversation conversation;

  private LinearLayout contentView;
  private NoNetworkConnectionView noConnectionView;
  private TextView errorMessageView;
  private RecyclerView messageList;
  private MessageListAdapter adapter;
  private MessengerComposerView composerView;

  private ProgressBar loadingView;
  /**
   * Set by loadMessages and cleared by the next MessagesLoadedEvent, so onLoadMoreData skips while
   * a load is outstanding.
   */
  private boolean isLoading;
  private ProgressDialog leavingDialog;
  private ProgressDialog hidingDialog;
  private ProgressDialog renamingDialog;
  /**
   * External AirWatch or OneDrive file chosen for the next message. sendMessage counts it as
   * content and clears it after posting, and onActivityResult resets it on every result.
   */
  private FileAttachment attachment;
  private Uri cameraImageUri;
  /**
   * Set after a successful hide result; onPrepareOptionsMenu then keeps the hide item hidden.
   */
  private boolean conversationHidden;
  private ConversationPresenter presenter;
  /**
   * Static, so it is shared across instances and holds the id of whichever instance last created
   * its view.
   */
  public static String currentConversationId;
  /**
   * Meeting-start spinner opened by showConversation; showImage and showMessage dismiss it if it
   * is still showing.
   */
  private ProgressDialog progressDialog;

  /**
   * Called by EndlessScrollListener to fetch the next page. The page number comes from the rows
   * already held: 40 rows gives 40 / 20 + 1 = 3, and 45 rows also gives 3 because integer division
   * drops the partial page.
   */
  @Override
  public void onLoadMoreData() {
    if (isLoading) {
      Logger.debug("OldStyleChats", "Already loading data or no more data to load.");
      return;
    }
    // pages hold 20 messages each
    loadMessages((adapter.getItemCount() / 20) + 1);
  }

  /**
   * Required by the LoadMoreListener interface; this screen does nothing when the newest row
   * becomes visible.
   */
  @Override
  public void onShowingLatestItem() {
    //do nothing
  }

  /**
   * Only the adapter row is removed here; nothing is queued.
   */
  private void deleteMessage(int position) {
    adapter.removeItem(position);
  }

  /**
   * Re-sends a failed row. The old row is removed, the activity's version is reset to 0, its
   * getUrl() text goes back into the composer, and sendMessage posts it as a new pending row.
   * sendMessage reads the whole composer, so any image or external file attached at that moment is
   * sent with it. With no network the row is left as it is.
   */
  private void retryMessage(int position) {
    if (!NetworkUtils.isNetworkConnected()) {
      Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    } else {
      // A null item means there is nothing at that position, so nothing happens.
      OldChatItem chatItem = (OldChatItem) adapter.getItem(position);
      if (chatItem != null) {
        Activity2 activity = (Activity2) chatItem.getConversation();
        adapter.removeItem(position);
        activity.setVersion(0);
        composerView.setText(activity.getUrl());
        sendMessage();
      }
    }
  }

  /**
   * Works like retryMessage but stops after refilling the composer, so the text can be changed
   * before sending. The row is removed only when it carries an activity.
   */
  private void editMessage(int position) {
    OldChatItem chatItem = (OldChatItem) adapter.getItem(position);
    if (chatItem != null) {
      Activity2 activity = (Activity2) chatItem.getConversation();
      if (activity != null) {
        adapter.removeItem(position);
        composerView.setText(activity.getUrl());
      }
    }
  }

  /**
   * Opens an OptionSheet anchored to the composer for a failed row. The position travels in the
   * sheet's extras so the listener acts on the row that was tapped.
   */
  @Override
  public void retryRemark(int position) {
    Bundle args = new Bundle();
    args.putInt(itemIndexKey, position);
    OptionSheet optionSheet = new OptionSheet(getActivity(), R.layout.message_option_layout, composerView);
    optionSheet.setExtras(args);
    optionSheet.prepare(new OptionSheet.Listener() {
      @Override
      public void onOptionSelected(int itemId, Bundle extras) {
        if (extras != null) {
          // A missing position reads as -1 and is ignored.
          int position = extras.getInt(itemIndexKey, -1);
          if (position > -1) {
            switch (itemId) {
              case R.id.message_retry:
                retryMessage(position);
                break;
              case R.id.message_edit:
                editMessage(position);
                break;
              case R.id.message_delete:
                deleteMessage(position);
                break;
              default:
                Logger.error("OldStyleChats", "invalid request from popup");
                break;
            }
          }
        }
      }
    });
    optionSheet.bindClick(R.id.message_retry);
    optionSheet.bindClick(R.id.message_edit);
    optionSheet.bindClick(R.id.message_delete);
    optionSheet.show();
  }

  /**
   * ConversationView accessor that returns the host activity.
   */
  @Override
  public Activity getActivity2() {
    return getActivity();
  }

  /**
   * Lists the meetings in a MeetingOptionsDialog; a null map shows nothing. The chosen entry is
   * passed back through presenter.saveConversation.
   */
  @Override
  public void showConversations(LinkedHashMap<String, MeetingInfo> urls) {
    if (urls != null) {
      MeetingOptionsDialog optionsDialog = new MeetingOptionsDialog(getActivity());
      optionsDialog.createDialog(new MeetingOptionsDialog.OnMeetingSelectedListener() {
        @Override
        public void onSelected(MeetingInfo value) {
          presenter.saveConversation(value);
        }
      });
      optionsDialog.setMeetings((LinkedHashMap<String, MeetingInfo>) urls);
      optionsDialog.show();
    }
  }

  /**
   * Shows a cancelable, indeterminate spinner titled with the meeting name; a null meetingInfo
   * shows nothing.
   */
  @Override
  public void showConversation(MeetingInfo meetingInfo) {
    if (meetingInfo != null) {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setTitle(meetingInfo.getMeetingTitle());
      progressDialog.setMessage(getString(R.string.start_meeting));
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(true);
      progressDialog.show();
    }
  }

  /**
   * Opens the uri with ACTION_VIEW. FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of
   * the back stack once the user leaves it.
   */
  @Override
  public void showImage(Uri imageUri) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    Intent viewIntent = new Intent(Intent.ACTION_VIEW, imageUri);
    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    startActivity(viewIntent);
  }

  /**
   * Only the pair "webex" with code 1 selects the not-configured text. Any other error string or
   * code, including a null string, gets the generic start-failure message.
   */
  @Override
  public void showMessage(String error, int code) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (("webex".equals(error) && code == 1)) {
      AppUtils.showSnackbar(getView(), getResources().getString(R.string.webex_not_configured), 0);
    } else {
      AppUtils.showSnackbar(getView(), getResources().getString(R.string.error_to_start_meeting), 0);
    }
  }

  @Override
  public String getConversationId() {
    return conversationId;
  }

  /**
   * Registers on the EventBus and creates the presenter before onCreateView runs, because that
   * method calls presenter.showDetails. The camera uri is restored here so that a result delivered
   * after the activity is recreated still finds the photo file.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    EventBus.getDefault().register(this);
    presenter = new ConversationPresenterImpl(this);
    if (savedInstanceState != null) {
      cameraImageUri = savedInstanceState.getParcelable(cameraImageUriKey);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(cameraImageUriKey, cameraImageUri);
  }

  /**
   * Resolves the conversation from the arguments, clears conversation notifications, then builds
   * the list and composer and wires their listeners. A cached conversation is shown at once
   * through loadConversation. Otherwise fetchConversation queues a request, and the
   * ConversationLoadedEvent handler completes the setup.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    conversationId = getArguments().getString("UI_PARAMS_SELECTED_CONVERSATION_ID");
    currentConversationId = conversationId;
    conversation = CacheManager.getInstance().getConversationsById().get(conversationId);
    presenter.showDetails();
    NotificationHelper.clearConversations();
    PushNotificationLauncherActivity.cancelNotification(getActivity().getApplicationContext(), String.valueOf(NotificationHelper.CONVERSATION_TYPE));
    View view = inflater.inflate(R.layout.fragment_messenger_new, container, false);
    noConnectionView = (NoNetworkConnectionView) view.findViewById(R.id.messengerNoConnectionView);
    contentView = (LinearLayout) view.findViewById(R.id.messengerContentView);
    errorMessageView = (TextView) view.findViewById(R.id.error_message);
    messageList = (RecyclerView) view.findViewById(R.id.remarks_list);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.a(true);
    messageList.setLayoutManager(llm);
    adapter = new MessageListAdapter(getActivity(), this);
    // Starts as not fully loaded so that scrolling can still request further pages.
    adapter.setAllLoaded(false);
    messageList.setAdapter(adapter);
    loadingView = (ProgressBar) view.findViewById(R.id.messengerLoadingView);
    composerView = (MessengerComposerView) view.findViewById(R.id.messengerComposerView);
    // The composer gets the conversation here only when it is cached; otherwise it is set when the
    // load event arrives.
    if (conversation != null) {
      composerView.setConversation(conversation);
    }
    EndlessScrollListener scrollListener = new EndlessScrollListener(this);
    messageList.a(scrollListener);
    if (conversation != null) {
      loadConversation();
    } else {
      fetchConversation();
    }
    gestureListener = new KeyboardDismissListener(getActivity());
    gestureDetector = new GestureDetectorCompat(getActivity(), gestureListener);
    // Returns the detector's result, so touches the detector consumes are not passed on to the
    // list.
    messageList.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }
    });
    // On devices with no app for ACTION_IMAGE_CAPTURE the gallery opens directly. Otherwise a
    // dialog offers camera and gallery, plus AirWatch and OneDrive depending on the account flags.
    composerView.setOnCameraClickListener(new MessengerComposerView.OnCameraClickListener() {
      @Override
      public void onCameraClick() {
        if (hasActivityFor(MediaStore.ACTION_IMAGE_CAPTURE)) {
          showAttachmentOptions();
        } else {
          openGallery();
        }
      }
    });
    composerView.setOnSendButtonClickListener(new MessengerComposerView.OnSendButtonClickListener() {
      @Override
      public void onSendButtonClick() {
        sendMessage();
      }
    });
    composerView.setOnMeetingClickListener(new MessengerComposerView.OnMeetingClickListener() {
      @Override
      public void onMeetingClick() {
        presenter.loadConversations();
      }
    });
    // Retry goes through fetchConversation, which checks connectivity again and shows the
    // no-network view if the device is still offline.
    noConnectionView.setOnRetryButtonClickedListener(new NoNetworkConnectionView.NoConnectionRetryListener() {
      @Override
      public void onRetry() {
        fetchConversation();
      }
    });
    return view;
  }

  /**
   * Needs a non-null conversation because updateActivityTitle reads its title. The list stays
   * behind the spinner until the page-1 MessagesLoadedEvent calls showContent.
   */
  private void loadConversation() {
    updateActivityTitle();
    refreshMessages();
    showLoading();
  }

  /**
   * setConversationInFront(true) here is paired with setConversationInFront(false) in onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    ((SocialcastApplication) getActivity().getApplication()).setConversationInFront(true);
    restoreDraft();
  }

  /**
   * Restores a draft saved by saveDraft for this conversation: the text, the first image uri and
   * the first external file. The entry is then removed, so each saved draft is restored once. If
   * attaching the image fails, the error is printed and the file is still restored.
   */
  private void restoreDraft() {
    LinkedHashMap<String, Attachments> attachedFiles = CacheManager.getInstance().getDraftsById();
    if (conversation != null && attachedFiles.containsKey(conversation.getConversationId())) {
      Attachments attachments = attachedFiles.get(conversation.getConversationId());
      composerView.setText(attachments.getTitle());
      if (attachments.getUris() != null && attachments.getUris().size() > 0) {
        try {
          Uri uri = attachments.getUris().get(0);
          composerView.attachImage(uri);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (attachments.getFiles() != null && attachments.getFiles().size() > 0) {
        // Setting the field as well as the composer lets sendMessage treat the restored file as
        // content.
        attachment = attachments.getFiles().get(0);
        composerView.attachExternalFile(attachment);
      }
      attachedFiles.remove(conversation.getConversationId());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ((SocialcastApplication) getActivity().getApplication()).setConversationInFront(false);
    saveDraft();
  }

  /**
   * Stores the composer's text, image and external file under the conversation id on every pause,
   * even when all of them are empty. When conversation is null nothing is kept.
   */
  private void saveDraft() {
    if (conversation != null) {
      Attachments attachments = new Attachments();
      attachments.setTitle(composerView.getText());
      if (composerView.getSelectedImageUri() != null) {
        attachments.setUri(composerView.getSelectedImageUri());
      }
      if (composerView.getExternalAttachment() != null) {
        attachments.setFile(composerView.getExternalAttachment());
      }
      CacheManager.getInstance().getDraftsById().put(conversation.getConversationId(), attachments);
    }
  }

  /**
   * Handles picker results. attachment is reset first, so every result, including a cancel, drops
   * an earlier external file from the field. Camera results use the uri chosen in openCamera,
   * because the photo was written there. Gallery results read data.getData(); a null data throws
   * inside the try, and the exception is only printed.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    attachment = null;
    // 100: gallery, 200: camera
    if ((requestCode == 100 || requestCode == 200) && resultCode == Activity.RESULT_OK) {
      try {
        Uri result = requestCode == 200 ? cameraImageUri : data.getData();
        // A rejected image returns before anything is attached; isAttachmentAllowed has already
        // shown the reason in a toast.
        if (isAttachmentAllowed(result)) {
          composerView.attachImage(result);
        } else {
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // 300: AirWatch, 400: OneDrive
    if ((requestCode == 300 || requestCode == 400) && data != null &&
            data.hasExtra("link") && data.hasExtra("fileName")) {
      // The outer check guarantees code 300 or 400, so attachment is set before its link and name
      // are filled in. Results without the link or fileName extras are ignored.
      if (requestCode == 300) {
        attachment = new FileAttachment(FileAttachment.FileSource.AIRWATCH);
      } else if (requestCode == 400) {
        attachment = new FileAttachment(FileAttachment.FileSource.ONEDRIVE);
      }
      attachment.setLink(data.getStringExtra("link"));
      attachment.setFileName(data.getStringExtra("fileName"));
      composerView.attachExternalFile(attachment);
    }
  }

  /**
   * Checks size before extension, so a file that is both too large and blacklisted reports only
   * the size limit. Each rejection shows one toast, and the extension is inserted into the
   * blacklist message.
   */
  private boolean isAttachmentAllowed(Uri result) {
    boolean status = false;
    if (getActivity() == null && !isAdded()) {
      return false;
    }
    if (AttachmentValidator.isTooLarge(result, getActivity())) {
      Toast.makeText(getActivity(), getActivity().getString(R.string.composer_file_too_large), Toast.LENGTH_LONG).show();
    } else if (AttachmentValidator.isBlacklisted(result, getActivity())) {
      Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.blacklisted_extension), AttachmentValidator.getExtension(getActivity(), result)), Toast.LENGTH_LONG).show();
    } else {
      status = true;
    }
    return status;
  }

  /**
   * Rejects a message with blank text, no image and no external file, and checks the network
   * before changing anything. The pending row is added first and its uuid is passed to
   * PostMessageTask. The composer text is read for the task before clearComposer runs; clearing
   * first would post an empty message.
   */
  private void sendMessage() {
    if (composerView.getText().trim().isEmpty() && composerView.getSelectedImageUri() == null && attachment == null) {
      Toast.makeText(getActivity(), R.string.chat_is_empty, Toast.LENGTH_SHORT).show();
    } else if (!NetworkUtils.isNetworkConnected()) {
      Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
    } else {
      String uuid = adapter.addPendingMessage(composerView.getText());
      PostMessageTask task = new PostMessageTask(getContext(), conversation.getConversationId(), composerView.getText(), uuid, composerView.getSelectedImageUri(), attachment);
      NetworkRequestManager.getInstance().enqueue(task);
      composerView.clearComposer();
      attachment = null;
    }
  }

  private void refreshMessages() {
    loadMessages(1);
  }

  /**
   * Sets the loading flag before queueing the task, so onLoadMoreData will not queue another page
   * while this one is pending. refreshMessages always passes 1.
   */
  private void loadMessages(int offset) {
    this.isLoading = true;
    LoadActivitiesTask task = new LoadActivitiesTask(conversationId, offset);
    NetworkRequestManager.getInstance().enqueue(task);
  }

  /**
   * Offline shows the no-network view and queues nothing; otherwise the spinner shows until the
   * load event arrives.
   */
  private void fetchConversation() {
    if (!NetworkUtils.isNetworkConnected()) {
      showNoNetworkView();
    } else {
      showLoading();
      FetchConversationTask task = new FetchConversationTask(conversationId);
      NetworkRequestManager.getInstance().enqueue(task);
    }
  }

  /**
   * Leaves the content view INVISIBLE rather than GONE, unlike the other three state methods. Each
   * of the four shows exactly one of: no-connection view, spinner, content, error text.
   */
  private void showNoNetworkView() {
    noConnectionView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.GONE);
    contentView.setVisibility(View.INVISIBLE);
    errorMessageView.setVisibility(View.GONE);
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    noConnectionView.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
    errorMessageView.setVisibility(View.GONE);
  }

  private void showContent() {
    noConnectionView.setVisibility(View.GONE);
    contentView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.GONE);
    errorMessageView.setVisibility(View.GONE);
  }

  private void showErrorMessage() {
    noConnectionView.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    errorMessageView.setVisibility(View.VISIBLE);
  }

  /**
   * Only position 1 updates the composer and title and reloads the messages; any other position
   * only replaces the held conversation. presenter.postConversationEvent runs before the activity
   * check, so it is called even when the fragment is detached.
   */
  public void onEventMainThread(ConversationLoadedEvent event) {
    presenter.postConversationEvent();
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      conversation = event.conversation;
      switch (event.position) {
        case 1:
          if (isAdded()) {
            composerView.setConversation(conversation);
            getActivity().c();
            loadConversation();
          }
          break;
      }
    }
  }

  /**
   * Not filtered by conversation id. Every ModelViewMode event either opens the model through the
   * presenter or reports its meeting type and reason code through showMessage.
   */
  public void onEventMainThread(ModelViewMode event) {
    if (event.isPrimary()) {
      presenter.openConversation(event.getModel());
    } else {
      showMessage(event.getModel().getMeetingType(), event.getModel().getReasonCode());
    }
  }

  /**
   * isLoading is cleared before any check, so an event for another conversation, or one arriving
   * while detached, also ends the current load. With offset 1 and limit 1 on a non-empty list, the
   * messages are appended, and a toast appears only when appendActivities reports added rows. Any
   * other offset-1 result shows the content and prepends the page. A page of 12 messages sets
   * all-loaded; 20 messages or a null list leaves it false.
   */
  public void onEventMainThread(MessagesLoadedEvent event) {
    isLoading = false;
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      if (event.offset != 1) {
        showErrorMessage();
      } else if (event.limit == 1 && adapter.getItemCount() > 0) {
        if (adapter.appendActivities(event.messages) > 0) {
          Toast.makeText(getActivity(), "New Messages received", Toast.LENGTH_LONG).show();
          presenter.postConversationEvent();
        }
      } else {
        showContent();
        // a page with fewer than 20 messages is the last one
        if (event.messages != null && event.messages.size() < 20) {
          adapter.setAllLoaded(true);
        } else {
          adapter.setAllLoaded(false);
        }
        adapter.prependActivities(event.messages);
      }
    }
  }

  /**
   * The option list is built at runtime, so the click handler matches the chosen label text rather
   * than an index. Delete is offered only when an image is selected. AirWatch needs
   * isCanAdminister and OneDrive needs isCanLeave on the current account's flags; a null account
   * offers neither.
   */
  private void showAttachmentOptions() {
    final ArrayList<CharSequence> options = new ArrayList<CharSequence>();
    if (composerView.getSelectedImage() != null) {
      options.add(getString(R.string.composer_delete_photo));
    }
    options.add(getString(R.string.composer_from_camera));
    options.add(getString(R.string.composer_from_gallery));
    GroupFlags groupFlags = CacheManager.getInstance().getCurrentAccount();
    if (groupFlags != null) {
      if (groupFlags.isCanAdminister()) {
        options.add(getString(R.string.composer_from_airwatch));
      }

      if (groupFlags.isCanLeave()) {
        options.add(getString(R.string.composer_attach_from_onedrive));
      }
    }
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
    mBuilder.setTitle(getString(R.string.composer_attach_a_photo));
    mBuilder.setSingleChoiceItems(options.toArray(new CharSequence[options.size()]), -1, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String selected = options.get(which).toString();
        if (selected.equals(getString(R.string.composer_delete_photo))) {
          composerView.clearSelection();
        } else if (selected.equals(getString(R.string.composer_from_camera))) {
          // Without camera permission, the request goes out with request code 1, and the return
          // skips dismiss, so the dialog stays open. The camera opens here only when the
          // permission is already held.
          PermissionHelper permissionHelper = new PermissionHelper();
          if (!permissionHelper.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            permissionHelper.requestPermission(getActivity(), Manifest.permission.CAMERA, 1);
            return;
          }
          openCamera();
        } else if (selected.equals(getString(R.string.composer_from_gallery))) {
          openGallery();
        } else if (selected.equals(getString(R.string.composer_from_airwatch))) {
          openAirwatchPicker();
        } else if (selected.equals(getString(R.string.composer_attach_from_onedrive))) {
          openOneDrivePicker();
        }
        dialog.dismiss();
      }
    });
    AlertDialog mDialog = mBuilder.create();
    mDialog.show();
  }

  /**
   * True when at least one activity resolves the action under MATCH_DEFAULT_ONLY, the same filter
   * an implicit startActivity uses.
   */
  private boolean hasActivityFor(String intent) {
    return (getActivity().getPackageManager().queryIntentActivities(new Intent(intent), PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
  }

  private void openOneDrivePicker() {
    Intent intent = new Intent(getContext(), OneDriveAttachmentPickerActivity.class);
    startActivityForResult(intent, 400);
  }

  private void openAirwatchPicker() {
    Intent intent = new Intent(getActivity(), AirwatchAttachmentWebActivity.class);
    startActivityForResult(intent, 300);
  }

  /**
   * Creates the output uri before launching so onActivityResult can read the photo from it; the
   * uri survives recreation through onSaveInstanceState.
   */
  private void openCamera() {
    cameraImageUri = TempImageFiles.createTempImageUri(getActivity());
    Intent cameraCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
    startActivityForResult(cameraCapture, 200);
  }

  /**
   * The chooser limits picks to image MIME types and returns under the gallery request code.
   */
  private void openGallery() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, getString(R.string.composer_choose_from_gallery)), 100);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    getActivity().getMenuInflater().inflate(R.menu.messenger, menu);
  }

  /**
   * Private conversations hide the member list, add, leave and rename items. Other conversations,
   * including a null one, hide the hide item, which also stays hidden once conversationHidden is
   * set.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem memberListItem = menu.findItem(R.id.action_messenger_member_list);
    MenuItem addMemberItem = menu.findItem(R.id.action_messenger_add_member);
    MenuItem hideConversationItem = menu.findItem(R.id.action_messenger_hide_conversation);
    MenuItem renameConversationItem = menu.findItem(R.id.action_messenger_rename_conversation);
    MenuItem leaveConversationItem = menu.findItem(R.id.action_messenger_leave_conversation);
    if (conversation != null && conversation.isPrivate()) {
      memberListItem.setVisible(false);
      addMemberItem.setVisible(false);
      leaveConversationItem.setVisible(false);
      renameConversationItem.setVisible(false);
    } else {
      hideConversationItem.setVisible(false);
    }
    if (conversationHidden) {
      hideConversationItem.setVisible(false);
    }

    super.onPrepareOptionsMenu(menu);
  }

  /**
   * Ids not listed here go to the superclass, and its result is returned.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.action_messenger_refresh:
        refreshMessages();
        break;
      case R.id.action_messenger_member_list:
        openMemberList();
        break;
      case R.id.action_messenger_add_member:
        openAddMember();
        break;
      case R.id.action_messenger_hide_conversation:
        confirmHideConversation();
        break;
      case R.id.action_messenger_rename_conversation:
        showRenameDialog();
        break;
      case R.id.action_messenger_leave_conversation:
        confirmLeaveConversation();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  private void confirmHideConversation() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.action_hide_conversation));
    builder.setMessage(getString(R.string.messenger_hide_conversation_confirm))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                hideConversation();
              }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Shows a non-cancelable spinner until the MessengerEvent for this conversation, or onDestroy,
   * dismisses it.
   */
  private void hideConversation() {
    hidingDialog = new ProgressDialog(getActivity());
    hidingDialog.setTitle(getString(R.string.app_name));
    hidingDialog.setMessage(getString(R.string.messenger_hiding_conversation));
    hidingDialog.setCancelable(false);
    hidingDialog.setIndeterminate(true);
    hidingDialog.show();
    FlagConversationTask task = new FlagConversationTask(conversationId, 1);
    NetworkRequestManager.getInstance().enqueue(task);
  }

  /**
   * Dismisses the hide spinner, then branches on action. Action 0 records a successful hide or
   * toasts the failure. For any other action, result 1 leaves the screen, -1 shows a failure
   * alert, and other results do nothing further.
   */
  public void onEventMainThread(MessengerEvent event) {
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      if (hidingDialog != null && hidingDialog.isShowing()) {
        hidingDialog.dismiss();
      }
      if (event.action == 0) {
        if (event.result == 1) {
          conversationHidden = true;
        } else {
          Toast.makeText(getContext(), getString(R.string.messenger_failed_hide_conversation), Toast.LENGTH_LONG).show();
        }
      } else {
        switch (event.result) {
          case 1:
            // With social chat active, the screen returns through navigateBack, which also
            // refreshes the host; otherwise the whole activity finishes.
            if (UserStatus.isSocialChatActive()) {
              navigateBack();
            } else {
              getActivity().finish();
            }
            break;
          case -1:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.messenger_failed_hide_conversation));
            builder.setTitle(getString(R.string.app_name));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(true);
            builder.create().show();
            break;
        }
      }
    }
  }

  /**
   * Prefills the field with the current title and puts the cursor at its end. Whatever text is in
   * the field when the user confirms is sent, unchanged or empty.
   */
  private void showRenameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.action_rename_conversation));
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename, null);
    builder.setView(view);
    final EditText nameInput = (EditText) view.findViewById(R.id.chatName);
    nameInput.setText(conversation.getTitle());
    nameInput.setSelection(nameInput.getText().length());
    builder.setCancelable(true)
            .setPositiveButton(getString(R.string.action_rename_conversation), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                renameConversation(nameInput.getText().toString());
              }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Queues AddMemberTask with the new title under a non-cancelable spinner that the
   * RenameConversationEvent handler dismisses.
   */
  private void renameConversation(String title) {
    renamingDialog = new ProgressDialog(getActivity());
    renamingDialog.setTitle(getString(R.string.app_name));
    renamingDialog.setMessage(getString(R.string.messenger_renaming_conversation));
    renamingDialog.setCancelable(false);
    renamingDialog.setIndeterminate(true);
    renamingDialog.show();
    AddMemberTask task = new AddMemberTask(conversationId, title);
    NetworkRequestManager.getInstance().enqueue(task);
  }

  /**
   * Passes the id under the same extra key this fragment reads from its own arguments;
   * openAddMember does the same.
   */
  private void openMemberList() {
    Intent intent = new Intent(getActivity(), ConversationMemberListActivity.class);
    intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversation.getConversationId());
    startActivity(intent);
  }

  private void openAddMember() {
    Intent intent = new Intent(getActivity(), ConversationCreationActivity.class);
    intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversation.getConversationId());
    startActivity(intent);
  }

  private void confirmLeaveConversation() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.action_leave_conversation));
    builder.setMessage(getString(R.string.messenger_leave_conversation_confirm))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                leaveConversation();
              }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * The non-cancelable spinner stays until the LeaveConversationEvent for this conversation
   * arrives.
   */
  private void leaveConversation() {
    leavingDialog = new ProgressDialog(getActivity());
    leavingDialog.setTitle(getString(R.string.app_name));
    leavingDialog.setMessage(getString(R.string.messenger_leaving_conversation));
    leavingDialog.setCancelable(false);
    leavingDialog.setIndeterminate(true);
    leavingDialog.show();
    RemoveConversationTask task = new RemoveConversationTask(conversationId);
    NetworkRequestManager.getInstance().enqueue(task);
  }

  /**
   * Position 1 leaves the screen the same way a successful MessengerEvent does; -1 shows a failure
   * alert; any other position only dismisses the spinner.
   */
  public void onEventMainThread(LeaveConversationEvent event) {
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      // leavingDialog exists only if leaveConversation ran in this instance.
      if (leavingDialog != null) {
        leavingDialog.dismiss();
      }
      switch (event.position) {
        case 1:
          if (UserStatus.isSocialChatActive()) {
            navigateBack();
          } else {
            getActivity().finish();
          }
          break;
        case -1:
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(getString(R.string.messenger_failed_leave_conversation));
          builder.setTitle(getString(R.string.app_name));
          builder.setPositiveButton(getString(R.string.ok), null);
          builder.setCancelable(true);
          builder.create().show();
          break;
      }
    }
  }

  /**
   * The host activity must implement GroupRefreshable, or the cast throws ClassCastException. Back
   * is pressed before refresh runs.
   */
  private void navigateBack() {
    getActivity().onBackPressed();
    ((GroupRefreshable) getActivity()).refresh();
  }

  /**
   * Status 1 copies the title of the held conversation into the activity subtitle; -1 shows an
   * alert; other statuses only dismiss the spinner.
   */
  public void onEventMainThread(RenameConversationEvent event) {
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      // renamingDialog exists only if renameConversation ran in this instance.
      if (renamingDialog != null) {
        renamingDialog.dismiss();
      }
      switch (event.status) {
        case 1:
          updateActivityTitle();
          break;
        case -1:
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(getString(R.string.messenger_failed_rename_conversation));
          builder.setTitle(getString(R.string.app_name));
          builder.setPositiveButton(getString(R.string.ok), null);
          builder.setCancelable(true);
          builder.create().show();
          break;
      }
    }
  }

  /**
   * Needs a non-null conversation and a host activity that implements SubtitleView.
   */
  private void updateActivityTitle() {
    String title = conversation.getTitle();
    ((SubtitleView) getActivity()).setSubtitle(title);
  }

  /**
   * presenter.showDetails runs again when a conversation was known. Unregistering comes last and
   * stops further event delivery to this fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (conversation != null) {
      presenter.showDetails();
    }
    // The main activity may take this screen off (back to Home) before the hide result reaches it.
    if (hidingDialog != null && hidingDialog.isShowing()) {
      hidingDialog.dismiss();
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * Not filtered by conversation id: any reload event requests page 1 of this fragment's
   * conversation again.
   */
  public void onEventMainThread(ReloadMessagesEvent event) {
    refreshMessages();
  }

  /**
   * Updates a pending message in place. messageId must parse as a long, or parseLong throws
   * NumberFormatException. The two positions read from the layout manager are passed to the
   * adapter along with it. Status 1 replaces the row's activity with event.message, -1 marks the
   * row failed, and other statuses are ignored.
   */
  public void onEventMainThread(MessageUpdateEvent event) {
    if (getActivity() == null) {
      return;
    }
    String conversationId = event.conversationId;
    if (this.conversationId.equals(conversationId)) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
      int firstVisible = layoutManager.m();
      int lastVisible = layoutManager.o();
      switch (event.status) {
        case 1:
          adapter.replaceActivity(event.message, Long.parseLong(event.messageId), firstVisible, lastVisible);
          break;
        case -1:
          adapter.markFailed(Long.parseLong(event.messageId), firstVisible, lastVisible);
          break;
      }
    }
  }

  /**
   * Not filtered either: any clear event redraws this list, so rows bind messages fetched since.
   */
  public void onEventMainThread(ClearMessagesEvent event) {
    adapter.notifyDataSetChanged();
  }
}
