package com.vmware.socialcast.ui.group.members;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.account.AirwatchAttachmentWebActivity;
import com.vmware.ixlerio.account.OneDriveAttachmentPickerActivity;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Attachments;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.GroupRef;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.model.UnreadCounts;
import com.vmware.socialcast.model.UriItem;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.ConnectionChangedEvent;
import com.vmware.socialcast.services.AttachmentDataService;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.socialcast.services.SendChatService;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.group.EndlessScrollListener;
import com.vmware.socialcast.ui.group.GroupView;
import com.vmware.ixlerio.ui.group.activities.UserLikesListActivity2;
import com.vmware.socialcast.ui.group.groupresults.ContactEntry;
import com.vmware.socialcast.ui.group.groupresults.GroupAttachment;
import com.vmware.socialcast.ui.group.groupresults.GroupChatPage;
import com.vmware.socialcast.ui.group.groupresults.GroupDetail;
import com.vmware.socialcast.ui.group.groupresults.GroupDraft;
import com.vmware.socialcast.ui.group.groupresults.GroupEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupJoinEvent;
import com.vmware.socialcast.ui.group.groupresults.GroupLink;
import com.vmware.socialcast.ui.group.groupresults.GroupMessageItem;
import com.vmware.socialcast.ui.group.groupresults.GroupNote;
import com.vmware.socialcast.ui.group.groupresults.GroupSearchResult;
import com.vmware.socialcast.ui.group.groupresults.GroupSection;
import com.vmware.socialcast.ui.group.groupresults.GroupTopic;
import com.vmware.socialcast.ui.group.groupresults.NameCount;
import com.vmware.socialcast.ui.group.groupresults.NamedIndex;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.MessageItem;
import com.vmware.socialcast.ui.group.renderers.ChatMessageRenderer;
import com.vmware.socialcast.ui.group.renderers.MessageListAdapter;
import com.vmware.socialcast.ui.group.supportClasses.AttachmentView;
import com.vmware.socialcast.ui.group.supportClasses.GroupDetails;
import com.vmware.socialcast.ui.group.supportClasses.GroupOption;
import com.vmware.socialcast.ui.group.task.FetchChatMessagesTask;
import com.vmware.socialcast.ui.group.task.FetchGroupMembersTask;
import com.vmware.socialcast.ui.group.task.FetchMessageTask;
import com.vmware.socialcast.ui.group.task.GroupJoinTask;
import com.vmware.socialcast.ui.group.task.GroupMemberLookupTask;
import com.vmware.socialcast.ui.group.task.GroupSubscriptionTask;
import com.vmware.socialcast.ui.group.task.GroupUpdatesTask;
import com.vmware.socialcast.ui.group.task.LeaveGroupTask;
import com.vmware.socialcast.ui.group.util.GroupPermissions;
import com.vmware.socialcast.ui.messenger.conversation.OptionSheet;
import com.vmware.ixlerio.ui.state.ModelViewMode;
import com.vmware.ixlerio.ui.stream.supportClasses.GroupChatComposerView;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.FeatureFlags;
import com.vmware.socialcast.ui.utils.HtmlUtils;
import com.vmware.socialcast.ui.utils.KeyboardUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;
import com.vmware.socialcast.ui.utils.TempImageFiles;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.AttachmentValidator;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment registers itself as the callback for the endless-scroll listener, the message
 * renderer and four composer listeners, so each of those components calls straight back into the
 * methods below.
 */
public class ChatListener extends BaseGroupFragment implements GroupChatView, EndlessScrollListener.LoadMoreListener, ChatMessageRenderer.Listener, GroupChatComposerView.AttachmentClickListener, GroupChatComposerView.EditCancelListener, GroupChatComposerView.MeetingClickListener, GroupChatComposerView.SendClickListener {

    private RecyclerView chatList;
    private MessageListAdapter chatAdapter;
    private GroupChatComposerView composer;
    /**
     * Set when loadNewMessages or loadChatMessages starts a fetch and cleared by the next
     * GroupSearchResult; onLoadMoreData will not start another page while it is true.
     */
    private boolean isLoading;
    /**
     * Only ever set to true, when a result with a kind other than -1 reports a count of 0, so once
     * reached it stops onLoadMoreData for the rest of this instance.
     */
    private boolean noMoreMessages;
    /**
     * Becomes true once the delayed top banner has been shown, so later page results do not queue
     * it again; cleared when a pending jump lands on a list with no new-message divider.
     */
    private boolean scrolledToNewMessages;
    /**
     * Set when the top banner is tapped and consumed by the next unmerged page result, which then
     * moves the list to the divider or to the end of the loaded pages.
     */
    private boolean scrollToEndPending;
    /**
     * Top banner showing how many unread messages the group had; its count comes from
     * group.getPosition().
     */
    private FrameLayout newMessagesBanner;
    /**
     * Bottom banner counting messages merged in while the newest row is not in view; the running
     * total lives in newMessageCount.
     */
    private FrameLayout newMessagesBannerScrolledUp;
    private LinearLayout emptyStateLayout;
    private LinearLayout oneOneEmptyStateLayout;
    private ProgressBar loadingView;

    /**
     * One handler per instance of this fragment.
     * removeCallbacksAndMessages(null) on it drops only this instance's pending posts.
     */
    private Handler mainHandler = new Handler();
    /**
     * Built once in onCreate with the chat text size, then given to every HtmlSpanner that renders
     * a message preview in the long-press menu.
     */
    private SpanStyleBuilder htmlSpanner;
    private SocialLinkClickHandler textHelper;
    /**
     * Holds the body of the last GroupDraft result with status 1; on reconnect a non-empty value
     * means the group load is resumed with it instead of reloading the chat history.
     */
    private String pendingFileId;
    /**
     * The most recent GroupUpdatesTask; each new start replaces it, and cancelLoadTask cancels it
     * and clears the field when the view is destroyed.
     */
    private GroupUpdatesTask groupLoadTask;
    /**
     * Restored from the fragment arguments; only its hasUnreadChat flag is read, in onPause.
     */
    private UnreadCounts fragmentParams;
    private String groupId;
    /**
     * Bundle key that carries a failed message's adapter position through the retry OptionSheet
     * back into its option callback.
     */
    private final String itemIndexKey = "item_index";
    /**
     * Set just before the camera is launched and read when request code 200 returns; resetComposer
     * clears it after a send.
     */
    private Uri cameraImageUri;

    /**
     * Looked up from the CacheManager group cache in onCreateView and refreshed by the
     * GroupJoinEvent handler; it is null when the cache has no entry for groupId.
     */
    private Group2 group = null;
    /**
     * Adapter position of the message whose delete was just requested, or -1; onItemLongPressed
     * ignores a long press on that position until a result handler resets it.
     */
    private int selectedMessageIndex = -1;
    /**
     * Page number handed to the fetch calls; restarted at 1 for each new view and otherwise taken
     * from the count of a GroupSearchResult.
     */
    private int currentPage = 1;
    /**
     * Running total shown by the scrolled-up banner, e.g. 3 new then 4 new reads 7;
     * dismissScrolledUpBanner sets it back to 0.
     */
    private int newMessageCount = 0;

    /**
     * Created by showGroup while a meeting starts and dismissed by openUri or showMessage,
     * whichever outcome arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Meeting logic lives in the presenter; this fragment acts as its view and forwards composer
     * meeting clicks and meeting-mode events to it.
     */
    private MeetingCallbacks presenter;
    private ViewGroup uploadAttachmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The size style uses the chat text dimension converted to pixels, so previews in the
        // long-press menu match the size of the text in the list.
        htmlSpanner = new SpanStyleBuilder()
                .setSizeStyle(new SizeStyle(getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));

        textHelper = new SocialLinkClickHandler(getActivity());

        Bundle arguments = getArguments();
        // The argument wins; saved state is consulted only when the argument is missing or empty,
        // which onSaveInstanceState covers by writing the same key.
        groupId = arguments.getString("UI_PARAMS_SELECTED_GROUP_ID");

        if (savedInstanceState != null && TextUtils.isEmpty(groupId) && savedInstanceState.containsKey("UI_PARAMS_SELECTED_GROUP_ID")) {
            groupId = savedInstanceState.getString("UI_PARAMS_SELECTED_GROUP_ID");
        }

        fragmentParams = new UnreadCounts();
        // Restored from the same arguments bundle that supplied groupId.
        fragmentParams.restoreFromBundle(arguments);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life, so
        // the event handlers below can run while no view exists; several of them check
        // getActivity(), isAdded() or getView() first.
        EventBus.getDefault().register(this);

        // The presenter gets this fragment as its GroupChatView and calls back showGroups,
        // showGroup, openUri and showMessage.
        presenter = new GroupPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view restarts paging from the first page even when the fragment instance
        // survived.
        currentPage = 1;
        View root = inflater.inflate(R.layout.fragment_group_chat_new, container, false);

        chatList = (RecyclerView) root.findViewById(R.id.all_chats);
        loadingView = (ProgressBar) root.findViewById(R.id.chat_loading_view);
        // When the group is not cached, group stays null: the composer gets no group,
        // loadChatMessages returns without fetching, and the menu and member fetch below are
        // skipped.
        group = CacheManager.getInstance().getGroupsById().get(groupId);
        emptyStateLayout = (LinearLayout) root.findViewById(R.id.chat_screen_empty_state_layout);
        oneOneEmptyStateLayout = (LinearLayout) root.findViewById(R.id.one_one_screen_empty_state_layout);
        newMessagesBannerScrolledUp = (FrameLayout) root.findViewById(R.id.new_messages_banner_layout_scrolled_up);
        newMessagesBanner = (FrameLayout) root.findViewById(R.id.new_messages_banner_layout);
        composer = (GroupChatComposerView) root.findViewById(R.id.chat_composer_view);

        if(group != null) {
            composer.setGroup(group);
        }

        // All four composer callbacks point at this fragment; the upload view is handed to the
        // composer so it can show attachment progress there.
        composer.setOnAttachmentButtonClickListener(this);
        composer.setOnSendButtonClickListener(this);
        composer.setOnEditCancelClickListener(this);
        composer.setOnMeetingClickListener(this);
        uploadAttachmentView = (ViewGroup) root.findViewById(R.id.groupChatUploadAttachmentView);
        composer.setUploadAttachmentView(uploadAttachmentView);

        // The layout manager and adapter are installed before the scroll listener and the first
        // load, because loadChatMessages reads chatAdapter's item count to decide whether to show
        // the loading view.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.a(true);
        chatList.setLayoutManager(manager);

        // First setup the adapter.
        setupAdapter();

        // Register endless scrolling.
        EndlessScrollListener onScrollListener = new EndlessScrollListener(this);
        chatList.a(onScrollListener);
        // Touching the list hides a visible keyboard; returning false leaves the touch unconsumed,
        // so scrolling and long presses still reach the list.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(KeyboardUtils.isKeyboardVisible(getActivity())) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                return false;
            }
        });

        // Load chat messages.
        loadChatMessages();

        // The mute and unmute menu is enabled only for hidden groups when the current account is
        // rule managed; the menu callbacks then read group.isStarred().
        if (group!=null && group.isHidden2()&&CacheManager.getInstance().getCurrentAccount()!=null&&
                CacheManager.getInstance().getCurrentAccount().isRuleManaged())
            setHasOptionsMenu(true);

        // Member fetch whose GroupChatPage result feeds refreshPeerPresence.
        if(group!=null && group.isHidden2()&&CacheManager.getInstance().getCurrentAccount()!=null&&
                CacheManager.getInstance().getCurrentAccount().isCanRequestMembership()){
            fetchMembers();
        }
        return root;
    }

    @Override
    public void onItemLongPressed(int position) {
        // Positions index the adapter's items, which also hold rows that are not messages; only
        // MessageItem rows open the menu, and the row with a delete in flight is ignored so it
        // cannot be acted on twice.
        AbstractItem item = chatAdapter.getItems().get(position);
        if (item instanceof MessageItem) {
            if (position==selectedMessageIndex)
                return;
            ChatMessage message = ((MessageItem)item).getMessage();
            showMessageMenu(message, position);
        }
    }

    public void onEventMainThread(ModelViewMode mode) {
        // A primary mode hands the meeting model to the presenter; any other mode reports an error
        // using the model's meeting type and reason code.
        if (mode.isPrimary())
            presenter.onMeetingLoaded(mode.getModel());
        else
            showMessage(mode.getModel().getMeetingType(),mode.getModel().getReasonCode());
    }

    @Override
    public void onDeliveryRetry(int failurePosition) {
        // The failed row's position rides in the sheet's extras; reading it back with a default of
        // -1 and checking above -1 means a sheet without the extra does nothing.
        Bundle extras = new Bundle();
        extras.putInt(itemIndexKey, failurePosition);
        OptionSheet optionSheet = new OptionSheet(getActivity(), R.layout.message_option_layout, composer);
        optionSheet.setExtras(extras);
        optionSheet.prepare(new OptionSheet.Listener() {
            @Override
            public void onOptionSelected(int optionId, Bundle extras) {
                if (extras != null) {
                    int itemIndex = extras.getInt(itemIndexKey, -1);
                    if (itemIndex > -1) {
                        switch (optionId) {
                            case R.id.message_retry:
                                retryMessage(itemIndex);
                                break;
                            case R.id.message_edit:
                                editMessage(itemIndex);
                                break;
                            case R.id.message_delete:
                                deleteMessage(itemIndex);
                                break;
                        }
                    }
                }
            }
        });
        // Only the three bound options call the listener, and each case in the switch above
        // matches one of them.
        optionSheet.bindClick(R.id.message_retry);
        optionSheet.bindClick(R.id.message_edit);
        optionSheet.bindClick(R.id.message_delete);
        optionSheet.show();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The text goes back into the composer without startEditing, so sending it again creates a new
     * message.
     */
    private void editMessage(int failurePosition) {
        // The failed row is removed before its text goes back into the composer, so the list no
        // longer shows it while the user changes it.
        ChatMessage message = ((MessageItem)chatAdapter.getItems().get(failurePosition)).getMessage();
        chatAdapter.removeItemAt(failurePosition);
        composer.setText(message.getSubtitle());
    }

    private void deleteMessage(int failurePosition) {
        chatAdapter.removeItemAt(failurePosition);
    }

    /**
     * Offline, the failed row is kept and only a toast is shown. Online, the row is removed, its
     * load state reset to 0, its text put back into the composer and onSendClick sends it again
     * through the normal path, which also adds a fresh local placeholder and clears the composer.
     */
    private void retryMessage(int failurePosition) {
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            ChatMessage message = ((MessageItem)chatAdapter.getItems().get(failurePosition)).getMessage();
            chatAdapter.removeItemAt(failurePosition);
            message.setLoadState(0);
            composer.setText(message.getSubtitle());
            onSendClick();
        }
    }

    @Override
    protected void onPrepareData() {
        // Skipped when detached. Otherwise the group is marked visible, a LeaveGroupTask is
        // enqueued for groupId, and a reload after 30 000 ms clears the divider and top banner and
        // zeroes the unread count; onPause calls this only when the arguments flagged unread chat.
        if (getActivity() != null) {
            setVisibleGroup(group);
            LeaveGroupTask groupLeaveTask = new LeaveGroupTask(groupId);
            NetworkRequestManager.getInstance().enqueue(groupLeaveTask);
            scheduleReload(1000 * 30);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate; clearing the handler again drops
        // any delayed work posted by events after onDestroyView had already cleared it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setupAdapter() {
        // With the message-cache flag on and a non-empty cached list for this group, the adapter
        // is seeded from it and the loading and empty views are hidden at once; removing the item
        // animator lets the seeded rows appear without animation. Otherwise the adapter starts
        // empty. Stable ids are set on either adapter.
        if (FeatureFlags.isFeatureEnabled("CHAT_MESSAGE_CACHE")) {
            ArrayList<ChatMessage> list = CacheManager.getInstance().getCommentList(groupId);
            if (list != null && list.size() > 0) {
                chatList.setItemAnimator(null);
                hideEmptyStates();
                hideLoadingState();
                chatAdapter = new MessageListAdapter(getActivity(), this, list);
            } else {
                chatAdapter = new MessageListAdapter(getActivity(), this);
            }
        } else {
            chatAdapter = new MessageListAdapter(getActivity(), this);
        }
        chatAdapter.setHasStableIds(true);
        chatList.setAdapter(chatAdapter);
    }

    protected void saveMessageCache() {
        // At most the newest 20 adapter items are examined: with 35 items, start is 15 and items
        // 15 to 34 are scanned; rows that are not MessageItem are skipped, so fewer than 20
        // messages may be stored under groupId.
        if (FeatureFlags.isFeatureEnabled("CHAT_MESSAGE_CACHE")) {
            List<AbstractItem> chats = chatAdapter.getItems();
            if (!chats.isEmpty()) {
                int start = 0;
                if (chats.size() > 20) {
                    start = chats.size() - 20;
                }

                // Save the last n messages.
                if (start >= 0) {
                    ArrayList<ChatMessage> lastMessages = new ArrayList<ChatMessage>();
                    for (int i = start; i < chats.size(); i++) {
                        if (chats.get(i) instanceof MessageItem) {
                            lastMessages.add(((MessageItem) chats.get(i)).getMessage());
                        }
                    }
                    CacheManager.getInstance().putCommentList(groupId, lastMessages);
                }

                // The adapter is dropped only when the flag is on and the list was not empty; the
                // next onCreateView builds a new one in setupAdapter.
                chatAdapter = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The load task is cancelled with interruption and delayed posts are cleared before the
        // cache is written, while chatAdapter still holds the items being saved.
        cancelLoadTask(true);
        mainHandler.removeCallbacksAndMessages(null);
        saveMessageCache();
    }

    private void loadNewMessages() {
        boolean append = false;
        // The service fetch asks for currentPage with append false; results come back as a
        // GroupSearchResult event, which clears isLoading.
        Intent intent = GroupDataService.createFetchChatsIntent(getActivity(), group.getId(), currentPage, append);
        getActivity().startService(intent);
        isLoading = true;

        // The full-screen loading view is used only when nothing is shown yet; otherwise
        // onLoadMoreData shows the adapter's own loading indicator.
        if (chatAdapter.getItems().size() == 0) {
            showLoadingState();
        }
    }

    public void onEventMainThread(GroupSearchResult groupSearchResult) {
        // isLoading is cleared for every result, including results for other groups, before the
        // group id check.
        isLoading = false;
        if(group != null && groupSearchResult.query.equals(group.getId())){
            presenter.onRetry();
            // A kind of -1 carries no messages to merge; with showProgress set it triggers a fresh
            // load, the first-page task when the result is not empty and the history load when it
            // is.
            if(groupSearchResult.kind == -1){
                if(groupSearchResult.showProgress)
                    if(!groupSearchResult.empty) {
                        loadChatMessages();
                    } else {
                        loadChatHistory();
                    }
            } else {
                if (groupSearchResult.showProgress) {
                    loadChatHistory();
                }
            }

            // The empty state is shown only for a kind -1 result that leaves the adapter with no
            // items; any other kind hides both empty layouts.
            if(groupSearchResult.kind == -1 && chatAdapter.getItems().size() == 0){
                showEmptyState();
            } else if(groupSearchResult.kind != -1){
                hideEmptyStates();
                // A count of 0 marks the last page, which stops further paging through
                // noMoreMessages; an unmerged result otherwise stores its count as the page to
                // fetch next.
                if (groupSearchResult.count == 0) {
                    noMoreMessages = true;
                    chatAdapter.setLoadingMore(true);
                } else if (!groupSearchResult.loaded) {
                    currentPage = groupSearchResult.count;
                }

                // Merged results on page 3 or later are appended. If 20 or more messages were
                // appended the page is treated as full, and the page named by count is requested
                // with append true; prepend mode is set whether or not a request was made.
                if (groupSearchResult.loaded && currentPage > 2) {
                    if (chatAdapter.appendMessages(groupSearchResult.messages) >= 20) {
                        currentPage = groupSearchResult.count;
                        boolean append = true;
                        Intent intent = GroupDataService.createFetchChatsIntent(getActivity(), group.getId(), currentPage, append);
                        getActivity().startService(intent);
                    }

                    chatAdapter.setPrependMode(true);
                } else if (groupSearchResult.loaded) {
                    // mergeMessages returns how many messages were new. With 30 items and 3 new,
                    // the last index is 29: if the layout manager's p() is 26, then 26 + 3 equals
                    // 29 and the last index goes to chatList.a; any other value shows the
                    // scrolled-up banner with 3.
                    int newMessages = chatAdapter.mergeMessages(groupSearchResult.messages);
                    if (newMessages != 0) {
                        if (((LinearLayoutManager)chatList.getLayoutManager()).p() + newMessages != chatAdapter.getItems().size() - 1) {
                            showScrolledUpBanner(newMessages);
                        } else {
                            chatList.a(chatAdapter.getItems().size() - 1);
                        }
                        // Twenty or more new messages are treated as a full page, so the page
                        // named by count is fetched with append true and the adapter switches to
                        // prepend mode.
                        if (newMessages >= 20) {
                            currentPage = groupSearchResult.count;
                            boolean append = true;
                            Intent intent = GroupDataService.createFetchChatsIntent(getActivity(), group.getId(), currentPage, append);
                            getActivity().startService(intent);
                            chatAdapter.setPrependMode(true);
                        }
                    }
                } else {
                    // With the cache flag on, a result carrying showProgress replaces the
                    // cache-seeded adapter with one built from these messages; otherwise, or with
                    // the flag off, the messages are added to the current adapter.
                    if (FeatureFlags.isFeatureEnabled("CHAT_MESSAGE_CACHE")) {
                        if (groupSearchResult.showProgress) {
                            chatAdapter = new MessageListAdapter(getActivity(), this, groupSearchResult.messages);
                            chatAdapter.setHasStableIds(true);
                            chatList.setAdapter(chatAdapter);
                        } else {
                            chatAdapter.addMessages(groupSearchResult.messages);
                        }
                    } else {
                        chatAdapter.addMessages(groupSearchResult.messages);
                    }

                    hideLoadingState();
                    // After a banner tap the list goes to the new-message divider when one exists;
                    // without it, currentPage * 20 is passed instead, e.g. 40 on page 2, and
                    // scrolledToNewMessages is cleared. Either way the request is consumed.
                    if (scrollToEndPending) {
                        if (chatAdapter.indexOfNewMessageDivider() < 0) {
                            chatList.a(currentPage * 20);
                            scrolledToNewMessages = false;
                        } else {
                            chatList.a(chatAdapter.indexOfNewMessageDivider());
                        }

                        scrollToEndPending = false;
                    }

                    // The top banner is queued only when the group reports unread messages and it
                    // has not been shown yet for this view.
                    if (group.getPosition() > 0 && !scrolledToNewMessages) {
                        showNewMessagesBannerDelayed();
                    }
                }
            }
        }
    }

    private void refreshPeerPresence() {
        // Only hidden groups have a peer: the first member other than the current user is looked
        // up in the user cache, and when found its read-only flag picks the host tab through
        // showPeerPresence.
        if(group.isHidden2()){
            String id = firstValidMemberId();
            User user = CacheManager.getInstance().getUsersById().get(id);
            if(user !=null) {
                showPeerPresence(user.isReadOnly());
            }
        }
    }

    private void fetchMembers(){
        // The member request uses the current page number; its GroupChatPage result reaches the
        // handler below.
        if(getActivity()!=null&&group!=null) {
            FetchGroupMembersTask task = new FetchGroupMembersTask(group.getId(), currentPage);
            NetworkRequestManager.getInstance().enqueue(task);
        }
    }

    public void onEventMainThread(GroupChatPage groupSearchResult) {
        // Results for other chats are ignored; a match refreshes the peer's presence from the user
        // cache.
        if(group != null && groupSearchResult.chatId.equals(group.getId())){
            refreshPeerPresence();
        }
    }

    private void hideEmptyStates() {
        // Only layouts that are visible are changed; a layout that is already gone or invisible is
        // left as it is.
        if (emptyStateLayout.getVisibility() == View.VISIBLE) {
            emptyStateLayout.setVisibility(View.GONE);
        }

        if (oneOneEmptyStateLayout.getVisibility() == View.VISIBLE) {
            oneOneEmptyStateLayout.setVisibility(View.GONE);
        }
    }

    private void showNewMessagesBannerDelayed() {
        // The 100 ms delay lets the list settle first; the run re-reads the group's unread
        // position, so the banner is skipped if it dropped to 0 meanwhile, and uses that position
        // as the count shown.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (group.getPosition() > 0) {
                    // Do not show the banner if there are new messages below.
                    if (!hasMessagesBelow()) {
                        showNewMessagesBanner(group.getPosition());
                        scrolledToNewMessages = true;
                    }
                }
            }
        }, 100);
    }

    private boolean hasMessagesBelow() {
        // True only when the layout manager's n() is a real position, a divider exists and the
        // divider index is greater, e.g. divider 40 and n() 25; with no divider or NO_POSITION it
        // is false.
        int indexOfDivider = chatAdapter.indexOfNewMessageDivider();
        LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
        int after = layoutManager.n();

        return (after != RecyclerView.NO_POSITION && indexOfDivider >= 0
                && indexOfDivider > after);
    }

    public void scheduleReload(int delay) {
        // Nothing is scheduled when the adapter or the group is missing. The GroupNote handler
        // passes exactly 5, and only that value also dismisses the scrolled-up banner; the 30 000
        // ms calls from onPrepareData and loadChatMessages leave it.
        if((chatAdapter != null) && (group != null)) {
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    chatAdapter.clearNewMessageDivider();
                    hideNewMessagesBanner();

                    if (5 == delay) {
                        dismissScrolledUpBanner();
                    }

                    group.setUnreadChatsCount(0);
                }
            }, delay);
        }
    }

    public void onEventMainThread(GroupNote groupNote) {
        // Results for other groups are ignored. Position 1 updates the message text within the
        // layout manager's m() to o() range; 6 sets status 1, the value onEditCancel uses, and
        // shows the edit error; any other value sets status -1.
        if (groupNote.footer.equals(group.getId())) {
            if (groupNote.position == 1) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
                int firstPosition = layoutManager.m();
                int lastPosition = layoutManager.o();
                chatAdapter.updateMessageText(groupNote.timestamp, groupNote.body, firstPosition, lastPosition);
            } else if (groupNote.position == 6) {
                chatAdapter.updateMessageStatus(groupNote.timestamp, 1);
                Toast.makeText(getContext(), R.string.error_edit_message, Toast.LENGTH_LONG).show();
            } else {
                chatAdapter.updateMessageStatus(groupNote.timestamp, -1);
            }

            // Every matching result clears the divider and both banners 5 ms later and asks the
            // parent tab to refresh its indicators.
            scheduleReload(5);
            updateParentTab();
        }
    }

    protected void updateParentTab() {
        // Runs only when the parent is a GroupDetailFragment, which is asked to refresh its
        // indicators with a delay of 5.
        if (getParentFragment() instanceof GroupDetailFragment) {
            ((GroupDetailFragment)getParentFragment()).refreshIndicatorsDelayed(5);
        }
    }

    public void onEventMainThread(UriItem uriItem) {
        // Upload progress is forwarded to the composer with the item's uri and index.
        composer.updateUploadProgress(uriItem.uri, uriItem.index);
    }

    public void onEventMainThread(NameCount nameCount) {
        // Count 1 removes the named message within the layout manager's m() to o() range and shows
        // the empty state if nothing is left; -1 marks it failed and shows the delete failure
        // toast. Any count, including other values, resets selectedMessageIndex, which lets the
        // row be long-pressed again.
        if (nameCount.count == 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
            int firstPosition = layoutManager.m();
            int lastPosition = layoutManager.o();
            chatAdapter.removeMessage(nameCount.name, firstPosition, lastPosition);
            if (chatAdapter.getItems().size() == 0)
                showEmptyState();
        } else if (nameCount.count == -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
            int firstPosition = layoutManager.m();
            int lastPosition = layoutManager.o();
            chatAdapter.markMessageFailed(nameCount.name, firstPosition, lastPosition);
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.delete_chat_failed, Toast.LENGTH_LONG).show();
        }
        selectedMessageIndex = -1;
    }

    public void onEventMainThread(ContactEntry contactEntry) {
        // Events that arrive while the fragment is not resumed are dropped entirely, including the
        // reset of selectedMessageIndex.
        if (isResumed()) {
            // Type 1 adds the liker to the named message within the layout manager's m() to o()
            // range; -1 shows the like failure toast.
            if (contactEntry.type == 1) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
                int firstPosition = layoutManager.m();
                int lastPosition = layoutManager.o();
                chatAdapter.addComment(contactEntry.name, contactEntry.liker, firstPosition, lastPosition);
            } else if (contactEntry.type == -1) {
                Toast.makeText(getActivity(), R.string.like_chat_failed, Toast.LENGTH_LONG).show();
            }
            selectedMessageIndex = -1;
        }
    }

    public void onEventMainThread(GroupLink groupLink) {
        // Position 1 sets the named message's body value to the event's url; -1 shows the bookmark
        // failure toast; the selection is reset in every case.
        if (groupLink.position == 1) {
            chatAdapter.setMessageBody(groupLink.name, groupLink.url);
        } else if (groupLink.position == -1) {
            Toast.makeText(getActivity(), R.string.bookmark_chat_failed, Toast.LENGTH_LONG).show();
        }
        selectedMessageIndex = -1;
    }

    public void onEventMainThread(GroupTopic groupTopic) {
        // Count 1 clears the named message's body value; -1 shows the unbookmark failure toast;
        // the selection is reset in every case.
        if (groupTopic.count == 1) {
            chatAdapter.clearMessageBody(groupTopic.name);
        } else if (groupTopic.count == -1) {
            Toast.makeText(getActivity(), R.string.unbookmark_chat_failed, Toast.LENGTH_LONG).show();
        }
        selectedMessageIndex = -1;
    }

    public void onEventMainThread(NamedIndex namedIndex) {
        // Index 1 removes the like from the named message within the layout manager's m() to o()
        // range; -1 shows the unlike failure toast.
        if (namedIndex.index == 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
            int firstPosition = layoutManager.m();
            int lastPosition = layoutManager.o();
            chatAdapter.removeLike(namedIndex.name, firstPosition, lastPosition);
        } else if (namedIndex.index == -1) {
            Toast.makeText(getActivity(), R.string.unlike_chat_failed, Toast.LENGTH_LONG).show();
        }
        selectedMessageIndex = -1;
    }

    private void showEmptyState() {
        // For a hidden group the peer is looked up first, and the one-on-one layout is filled in
        // later by the GroupMessageItem handler. Other groups show the general layout with name,
        // description and member count.
        hideLoadingState();
        if (group !=null && group.isHidden2()) {
            GroupMemberLookupTask groupLookupTask = new GroupMemberLookupTask(firstValidMemberId(), group.getId());
            NetworkRequestManager.getInstance().enqueue(groupLookupTask);
            emptyStateLayout.setVisibility(View.GONE);
        } else {
            oneOneEmptyStateLayout.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            ((TextView) emptyStateLayout.findViewById(R.id.group_name)).setText(group.getName());
            TextView groupDescription = ((TextView) emptyStateLayout.findViewById(R.id.group_description));
            // The description is hidden when the preview is empty or is the literal text "null".
            if (!TextUtils.isEmpty(group.getPreview()) && !"null".equals(group.getPreview())) {
                groupDescription.setText(group.getPreview());
            } else {
                groupDescription.setVisibility(View.GONE);
            }
            ((TextView) emptyStateLayout.findViewById(R.id.group_members)).setText(getActivity().getResources()
                    .getQuantityString(R.plurals.non_admin_users_header, group.getCount(), group.getCount()));
        }
    }

    private String firstValidMemberId() {
        // Tags are scanned in order and the first id that is not the current user's is returned;
        // the result is null for groups that are not hidden, or when every tag is the current user
        // or there are none.
        if (group.isHidden2()) {
            for (String memberId : group.getTags()) {
                if (!GroupPermissions.isCurrentUserId(memberId)) {
                    return memberId;
                }
            }
        }
        return null;
    }

    public void onEventMainThread(GroupMessageItem groupMessageItem) {
        // The event is applied only while attached and only when its text equals this group's id;
        // the one-on-one layout is made visible before it is filled.
        if (getActivity() != null && isAdded() && group != null && group.getId().equals(groupMessageItem.text)) {
            oneOneEmptyStateLayout.setVisibility(View.VISIBLE);
            // A primary event with a user shows that user's name, avatar and job title; otherwise
            // the group's name and thumbnail stand in.
            if (groupMessageItem != null && groupMessageItem.user != null && groupMessageItem.isPrimary()) {
                // If we have group member information, show it.
                ((TextView) oneOneEmptyStateLayout.findViewById(R.id.user_name)).setText(groupMessageItem.user.getName());
                FrameLayout userImageContainer = (FrameLayout) oneOneEmptyStateLayout.findViewById(R.id.user_avatar_frame);
                AvatarBadgeBinder.bindUserAvatar(getActivity(), userImageContainer, groupMessageItem.user);
                ((TextView) oneOneEmptyStateLayout.findViewById(R.id.user_title)).setText(groupMessageItem.user.getJobTitle());
            } else {
                // Otherwise, show the group name.
                ((TextView) oneOneEmptyStateLayout.findViewById(R.id.user_name)).setText(group.getName());
                FrameLayout userImageContainer = (FrameLayout) oneOneEmptyStateLayout.findViewById(R.id.user_avatar_frame);
                AvatarBadgeBinder.bindGroupThumbnail(getActivity(), userImageContainer, group);
            }
        }
    }

    @Override
    public void onAttachmentClick() {
        // The returned sheet is not used by this caller.
        showAttachmentMenu();
    }

    private OptionSheet showAttachmentMenu() {
        final OptionSheet menu = new OptionSheet(getActivity(), R.layout.chat_attachment_menu_layout, null);
        menu.prepare(new OptionSheet.Listener() {
            @Override
            public void onOptionSelected(int optionId, Bundle extras) {
                switch (optionId) {
                    case R.id.uploadFile:
                        launchFilePicker();
                        menu.dismiss();
                        break;
                    case R.id.takePicture:
                        // With the camera permission already granted the camera starts and the
                        // sheet closes; otherwise the permission is requested with request code 1
                        // and the sheet stays open, and onRequestPermissionsResult launches the
                        // camera once it is granted.
                        PermissionHelper permissionHelper = new PermissionHelper();
                        if (permissionHelper.hasPermission(getActivity(), "android.permission.CAMERA")) {
                            launchCamera();
                            menu.dismiss();
                        } else {
                            permissionHelper.requestPermissionFromFragment(ChatListener.this, "android.permission.CAMERA", 1);
                        }
                        break;
                        case R.id.attachFromAirwatch:
                            launchAirwatchAttachment();
                            menu.dismiss();
                            break;
                        case R.id.attachFromOneDrive:
                            launchOneDrivePicker();
                            menu.dismiss();
                            break;
                }
            }

        });
        menu.bindClick(R.id.uploadFile);
        menu.bindClick(R.id.takePicture);

        // The AirWatch option is bound and shown only when the account can administer, the
        // OneDrive option only when it can leave; with no current account both are hidden.
        GroupFlags account = CacheManager.getInstance().getCurrentAccount();
        if (account!=null){
            if(account.isCanAdminister()){
                menu.bindClick(R.id.attachFromAirwatch);
                menu.setViewVisibility(R.id.attachFromAirwatch, View.VISIBLE);
            } else{
                menu.setViewVisibility(R.id.attachFromAirwatch, View.GONE);
            }
            if(account.isCanLeave()) {
                menu.bindClick(R.id.attachFromOneDrive);
                menu.setViewVisibility(R.id.attachFromOneDrive,View.VISIBLE);
            } else{
                menu.setViewVisibility(R.id.attachFromOneDrive,View.GONE);
            }
        } else {
            menu.setViewVisibility(R.id.attachFromOneDrive,View.GONE);
            menu.setViewVisibility(R.id.attachFromAirwatch, View.GONE);
        }

        // The keyboard is hidden before the sheet is shown.
        KeyboardUtils.hideKeyboard(getActivity());
        menu.show();
        return menu;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes used here: 150 file picker, 200 camera, 300 AirWatch, 400 OneDrive. For
        // 150 and 200 only an OK result uploads; the camera writes to the Uri it was given, so the
        // stored cameraImageUri is read instead of the result data.
        if ((requestCode == 150 || requestCode == 200) && resultCode == Activity.RESULT_OK) {
            // Loads the picked file or the camera image.
            Uri localURI = null;
            if (requestCode == 200) {
                localURI = cameraImageUri;
            } else {
                localURI = data.getData();
            }
            composer.uploadAttachment(localURI);
        }
        // These two codes do not check the result code; they act only when the data carries both a
        // link and a fileName.
        if (requestCode == 300 || requestCode == 400) {
            // Handles AirWatch and OneDrive attachments.
            if(data != null && data.hasExtra("link") && data.hasExtra("fileName")) {
                // A placeholder attachment view is added first, and its id goes into the upload
                // intent so the upload can be matched to the view that shows it.
                AttachmentView attachmentView = composer.addUploadingAttachment(data.getStringExtra("fileName"));
                Intent airwatchIntent = null;
                if (requestCode == 400) {
                    airwatchIntent = AttachmentDataService.createOneDriveUploadIntent(getActivity(), data.getStringExtra("link"),
                            data.getStringExtra("fileName"), attachmentView.getIdForThisView());
                } else if (requestCode == 300) {
                    airwatchIntent = AttachmentDataService.createAirwatchUploadIntent(getActivity(), data.getStringExtra("link"),
                            data.getStringExtra("fileName"), attachmentView.getIdForThisView());
                }
                getActivity().startService(airwatchIntent);
                // The composer is marked as uploading and its buttons refreshed after the upload
                // service starts.
                composer.setUploading(true);
                composer.updateButtons();
            }
        }
    }

    public void onEventMainThread(GroupEvent groupEvent) {
        // The finished upload is matched in the composer by the event's timestamp, with its label.
        composer.onUploadFinished(groupEvent.timestamp, groupEvent.label);
    }

    public void onEventMainThread(GroupAttachment event) {
        // An upload is shown as started only after the size and extension checks pass; a rejected
        // file gets a toast and is not added.
        if (getActivity() != null && isAttachmentAllowed(event.uri)) {
            composer.onUploadStarted(event.uri, event.name, event.timestamp);
        }
    }

    /**
     * Checks that the attachment is neither too large nor blacklisted, showing a toast otherwise.
     */
    private boolean isAttachmentAllowed(Uri uri) {
        boolean isAllowed = false;
        // Returns false while detached, without any toast. The size check runs before the
        // extension check, so a file that fails both shows only the size message.
        if (getActivity() != null && isAdded()) {
            if (AttachmentValidator.isTooLarge(uri, getActivity())) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.composer_file_too_large), Toast.LENGTH_LONG).show();
            } else if (AttachmentValidator.isBlacklisted(uri, getActivity())) {
                Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.blacklisted_extension),
                        AttachmentValidator.getExtension(getActivity(), uri)), Toast.LENGTH_LONG).show();
            } else {
                isAllowed = true;
            }
        }
        return isAllowed;
    }

    private void launchAirwatchAttachment() {
        Intent airwatchIntent = new Intent(getActivity(), AirwatchAttachmentWebActivity.class);
        // Started from the parent fragment with request code 300.
        getParentFragment().startActivityForResult(airwatchIntent, 300);
    }

    private void launchOneDrivePicker() {
        // Unlike the other pickers, this one is started from this fragment itself, with request
        // code 400.
        startActivityForResult(new Intent(getContext(), OneDriveAttachmentPickerActivity.class), 400);
    }

    private void launchCamera() {
        // The temporary Uri is stored before launch and given to the camera as its output, which
        // request 200 in onActivityResult then uploads.
        cameraImageUri = TempImageFiles.createTempImageUri(getActivity());
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraIntent.putExtra("output", cameraImageUri);
        getParentFragment().startActivityForResult(cameraIntent, 200);
    }

    private void launchFilePicker() {
        // Any MIME type is accepted, with request code 150.
        launchPicker("*/*", R.string.composer_attach_a_file, 150);
    }

    @SuppressLint("InlinedApi")
    private void launchPicker(String mime, int titleId, int requestCode) {
        // GET_CONTENT with the openable category asks only for content that can be opened as a
        // stream; the chooser titled by the string resource is launched from the parent fragment
        // with the given request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        Intent chooser = Intent.createChooser(intent, getString(titleId));
        getParentFragment().startActivityForResult(chooser, requestCode);
    }

    @Override
    public void onSendClick() {
        // The emptiness check trims the text, but the text sent is the untrimmed composer text;
        // whitespace with an attachment is still sent.
        if (composer.getText().trim().isEmpty() && composer.getAttachmentIds().size() == 0) {
            Toast.makeText(getActivity(), R.string.chat_is_empty, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            // A pending message means the composer is editing an existing message, so the edit is
            // sent with FetchMessageTask instead of creating a new chat.
            if (composer.isMessagePending()) {
                FetchMessageTask messageTask = new FetchMessageTask(getActivity());

                ChatMessage chat = (ChatMessage)composer.getChatMessage();
                if (chat != null) {
                    chat.setBody(composer.getText());
                    messageTask.setMessage(chat);
                    // Attachment ids are copied into a new list before being stored on the
                    // message.
                    chat.setExtras(new ArrayList<String>(composer.getAttachmentIds()));
                    NetworkRequestManager.getInstance().enqueue(messageTask);
                    // Status 4 is set while an edit is sent. startEditing sets 5 and
                    // onEditCancel sets 1.
                    chatAdapter.updateMessageStatus(Long.parseLong(chat.getTitle()), 4);
                }
                KeyboardUtils.hideKeyboard(getActivity());
            } else {
                // A new message is added at once as a local placeholder, and its id goes to
                // SendChatService so the sent result can be matched to that row.
                long placeHolderId = chatAdapter.addLocalMessage(group.getId(), composer.getText());
                getActivity().startService(SendChatService.createSendChatIntent(getActivity(),
                        group.getId(), composer.getText(), new ArrayList<String>(composer.getAttachmentIds()), placeHolderId));
            }
            // The composer is cleared only after a send, not after the empty or offline toasts;
            // the empty states are hidden in every case.
            resetComposer();
        }
        hideEmptyStates();
    }

    private void resetComposer() {
        // cameraImageUri is dropped with the composer content, since a sent image no longer needs
        // it.
        composer.clearComposer();
        cameraImageUri = null;
    }

    private void showScrolledUpBanner(final int newMessageNumber) {
        // Counts accumulate across calls until dismissed; above 20 a fixed text replaces the
        // plural, e.g. 15 then 8 gives 23 and the fixed text.
        if (newMessageNumber != 0) {
            newMessageCount += newMessageNumber;
            newMessagesBannerScrolledUp.setVisibility(View.VISIBLE);
            TextView messageText = (TextView) newMessagesBannerScrolledUp.findViewById(R.id.new_messages_banner_scrolled_up);
            messageText.setText(getResources().getQuantityString(R.plurals.new_chat_message_bottom, newMessageCount, newMessageCount));
            if (newMessageCount > 20) {
                messageText.setText(getContext().getResources().getString(R.string.new_chat_message_20_bottom));
            } else {
                messageText.setText(getResources().getQuantityString(R.plurals.new_chat_message_bottom, newMessageCount, newMessageCount));
            }
            // The close button only dismisses the banner; tapping the banner also passes the last
            // item index to chatList.a. Both listeners are set again on each call.
            ImageView closeButton = (ImageView) newMessagesBannerScrolledUp.findViewById(R.id.close_new_messages_banner_button_scrolled_up);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissScrolledUpBanner();
                }
            });
            newMessagesBannerScrolledUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissScrolledUpBanner();
                    ChatListener.this.chatList.a(chatAdapter.getItems().size() - 1);
                }
            });
        }
    }

    private void dismissScrolledUpBanner() {
        // Resetting the count makes the next banner start from its own number of new messages.
        newMessagesBannerScrolledUp.setVisibility(View.GONE);
        newMessageCount = 0;
    }

    public void showNewMessagesBanner(int newMessageNumber) {
        // Zero does nothing. A tap fetches with loadNewMessages, hides the banner and sets
        // scrollToEndPending so the next page result moves the list.
        if (newMessageNumber != 0) {
            newMessagesBanner.setVisibility(View.VISIBLE);
            newMessagesBanner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadNewMessages();
                    hideNewMessagesBanner();
                    scrollToEndPending = true;
                }
            });

            // The text is filled only when the group has a creation date, which is shown as a
            // relative date after a space; above 20 a fixed text replaces the plural. Without a
            // date the banner is hidden again right after being made visible.
            if (group.getCreatedAt() != null) {
                String time = " " + RelativeDateFormatter.formatRelativeDate(group.getCreatedAt());
                TextView messageText = (TextView) newMessagesBanner.findViewById(R.id.new_messages_banner);
                if (newMessageNumber > 20) {
                    messageText.setText(getContext().getResources().getString(R.string.new_chat_message_20) + time);
                } else {
                    messageText.setText(getResources().getQuantityString(R.plurals.new_chat_message, newMessageNumber, newMessageNumber) + time);
                }

                ImageView closeButton = (ImageView) newMessagesBanner.findViewById(R.id.close_new_messages_banner_button);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideNewMessagesBanner();
                    }
                });
            } else {
                newMessagesBanner.setVisibility(View.GONE);
            }
        }
    }

    private void hideNewMessagesBanner() {
        newMessagesBanner.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        // The list and composer become invisible rather than gone while the spinner shows, and
        // both empty layouts are hidden.
        chatList.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        composer.setVisibility(View.INVISIBLE);
        emptyStateLayout.setVisibility(View.GONE);
        oneOneEmptyStateLayout.setVisibility(View.GONE);
    }

    private void hideLoadingState() {
        loadingView.setVisibility(View.GONE);
        chatList.setVisibility(View.VISIBLE);
        composer.setVisibility(View.VISIBLE);

        // The composer stays hidden for archived groups even after loading finishes.
        if (GroupPermissions.isArchived(group)) {
            composer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadMoreData() {
        // Paging starts only when no fetch is running and the last page has not been reached;
        // offline a short toast is shown and nothing changes.
        if (!isLoading && !noMoreMessages) {
            if (getActivity() != null) {
                if (!NetworkUtils.isNetworkConnected()) {
                    Toast.makeText(getContext(), getContext().getResources().
                            getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                } else {
                    loadNewMessages();
                    // The adapter's inline indicator is used here, since the list already holds
                    // items.
                    chatAdapter.showLoadingIndicator();
                }
            }
        } else {
            Logger.info("Groups", "Already loading data or no more data to load.");
        }
    }

    @Override
    public void onShowingLatestItem() {
        hideBannerIfAtBottom();
    }

    private void hideBannerIfAtBottom() {
        // The scrolled-up banner is dismissed once the layout manager's p() equals the last item
        // index.
        if (newMessagesBannerScrolledUp.getVisibility() == View.VISIBLE && ((LinearLayoutManager) chatList.getLayoutManager()).p() == chatAdapter.getItems().size() - 1) {
            dismissScrolledUpBanner();
        }
    }

    @Override
    public void showGroups(LinkedHashMap<String, MeetingInfo> groups) {
        // A null map does nothing; otherwise the dialog lists the meetings and forwards the
        // selected one to the presenter.
        if(groups!=null) {
            MeetingOptionsDialog dialog = new MeetingOptionsDialog(getActivity());
            dialog.createDialog(new MeetingOptionsDialog.OnMeetingSelectedListener() {
                @Override
                public void onSelected(MeetingInfo group) {
                    presenter.onMeetingSelected(group);
                }
            });
            dialog.setMeetings(groups);
            dialog.show();
        }
    }

    @Override
    public void showGroup(final MeetingInfo group){
        // An indeterminate, cancelable progress dialog titled with the meeting title is kept in
        // progressDialog so openUri or showMessage can close it.
        if(group!=null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(group.getMeetingTitle());
            progressDialog.setMessage(getString(R.string.start_meeting));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    public void openUri(Uri uri){
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void showMessage(String type, int erroCode){
        if (progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
        // Only the webex type with code 1 gets the not-configured text; every other failure shows
        // the generic start-meeting error.
        if("webex".equals(type)&&
                erroCode== 1) {
            AppUtils.showSnackbar(getView(), getResources().getString(R.string.webex_not_configured), 0);
        } else {
            AppUtils.showSnackbar(getView(), getResources().getString(R.string.error_to_start_meeting), 0);
        }
    }

    private void showMessageMenu(final ChatMessage message, final int position) {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        // The current user is dereferenced directly, so a current user must be cached before the
        // menu can open.
        final String currentUserId = currentUser.getId();
        final OptionSheet longTapMenu = new OptionSheet(getActivity(), R.layout.chat_longtap_menu_layout, null);
        longTapMenu.prepare(new OptionSheet.Listener() {

            @Override
            public void onOptionSelected(int optionId, Bundle extras) {
                switch (optionId) {
                    case R.id.chatEdit:
                        startEditing(message);
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatCopy:
                        copyMessage(message);
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatLike:
                        likeChat(message);
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatUnLike:
                        unlikeChat(message);
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatViewLikes:
                        openLikesList(message.getTitle());
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatBookmark:
                        bookmarkChatMessage(message.getTitle());
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatUnBookmark:
                        unbookmarkChatMessage(message.getTitle(), message.getFlag());
                        longTapMenu.dismiss();
                        break;
                    case R.id.chatDelete:
                        deleteChat(message);
                        selectedMessageIndex = position;
                        longTapMenu.dismiss();
                        break;
                }
            }
        });

        // Like and unlike are shown one at a time by the liked state, and both are hidden when the
        // message is not featured.
        if (isLiked(message)) {
            longTapMenu.setViewVisibility(R.id.chatLike, View.GONE);
            longTapMenu.setViewVisibility(R.id.chatUnLike,View.VISIBLE);
        } else {
            longTapMenu.setViewVisibility(R.id.chatLike, View.VISIBLE);
            longTapMenu.setViewVisibility(R.id.chatUnLike, View.GONE);
        }
       if (!message.getFeatured()){
           longTapMenu.setViewVisibility(R.id.chatLike,View.GONE);
           longTapMenu.setViewVisibility(R.id.chatUnLike, View.GONE);
       }
        longTapMenu.bindClick(R.id.chatEdit);
        longTapMenu.bindClick(R.id.chatCopy);
        longTapMenu.bindClick(R.id.chatLike);
        longTapMenu.bindClick(R.id.chatUnLike);
        longTapMenu.bindClick(R.id.chatDelete);
        // View likes is shown and bound only when the message's sort order is above 0.
        if (message.getSortOrder() > 0) {
            longTapMenu.setViewVisibility(R.id.chatViewLikes, View.VISIBLE);
            longTapMenu.bindClick(R.id.chatViewLikes);
        } else {
            longTapMenu.setViewVisibility(R.id.chatViewLikes, View.GONE);
        }

        // External contributors do not see bookmarks.
        if (UserStatus.isExternalContributor()) {
            longTapMenu.setViewVisibility(R.id.chatBookmark, View.GONE);
            longTapMenu.setViewVisibility(R.id.chatUnBookmark, View.GONE);
        } else {
            longTapMenu.bindClick(R.id.chatBookmark);
            longTapMenu.bindClick(R.id.chatUnBookmark);
            // A message with a flag shows unbookmark; one without shows bookmark.
            if (message.getFlag() != null) {
                longTapMenu.setViewVisibility(R.id.chatBookmark, View.GONE);
                longTapMenu.setViewVisibility(R.id.chatUnBookmark, View.VISIBLE);
            } else {
                longTapMenu.setViewVisibility(R.id.chatBookmark, View.VISIBLE);
                longTapMenu.setViewVisibility(R.id.chatUnBookmark, View.GONE);
            }
        }
        // Delete is shown for deletable messages and always for the owner's own messages. Edit is
        // only ever made visible here, for the owner, so for other messages its visibility is
        // whatever the layout gives it.
        if (message.isDeletable()) {
            longTapMenu.setViewVisibility(R.id.chatDelete, View.VISIBLE);
        } else {
            longTapMenu.setViewVisibility(R.id.chatDelete, View.GONE);
        }
        if (currentUserId != null && currentUserId.equals(message.getOwner().getId())) {
            longTapMenu.setViewVisibility(R.id.chatEdit, View.VISIBLE);
        }
        if (currentUserId != null && currentUserId.equals(message.getOwner().getId())) {
            longTapMenu.setViewVisibility(R.id.chatDelete, View.VISIBLE);
        }

        // The preview starts hidden and is shown only when some text results. With no name and no
        // subtitle, an attachment count appears if the message has sources.
        longTapMenu.setViewVisibility(R.id.chat_text, View.GONE);
        if (TextUtils.isEmpty(message.getName()) && TextUtils.isEmpty(message.getSubtitle())) {
            if (message.getSources().size()>0){
                showAttachmentCount(message, longTapMenu);
            }
        } else {
            TextView chatText = longTapMenu.findTextView(R.id.chat_text);
            if (chatText != null) {
                if (!TextUtils.isEmpty(message.getName())) {
                    // The name is rendered as HTML with the chat text size and link handler; when
                    // it contains tables, a plural table count is shown instead of the text.
                    HtmlSpanner spanner = new HtmlSpanner(getContext());
                    spanner.setStyleBuilder(htmlSpanner);
                    spanner.setSpanRenderer(textHelper);
                    spanner.setTextView(chatText);
                    SpannableStringBuilder messageHtml = spanner.fromHtml(message.getName());
                    int tableCount = spanner.getTableCount();

                    if (tableCount > 0) {
                        chatText.setVisibility(View.VISIBLE);
                        chatText.setText(getResources().getQuantityString(R.plurals.markdowntable, tableCount, tableCount));
                    } else {
                        final SpannableStringBuilder body = new SpannableStringBuilder(messageHtml);
                        SpannableLinkifier linkifier = SpannableLinkifier.getInstance();
                        // Mentions are turned into links using the message's subscribers; an empty
                        // result falls back to the attachment count when there are sources.
                        Spannable processedText = linkifier.linkifyMentions(getActivity(), body,
                                message.getSubscribers(), false);
                        if(processedText.length() == 0){
                            if (message.getSources().size()>0){
                                showAttachmentCount(message, longTapMenu);
                            }
                        } else {
                            chatText.setVisibility(View.VISIBLE);
                            chatText.setText(processedText);
                            longTapMenu.setViewVisibility(R.id.chat_text, View.VISIBLE);
                        }
                    }
                } else {
                    // Without a name the subtitle is parsed as HTML and every link type is turned
                    // into a link; an empty result shows the attachment count or hides the
                    // preview.
                    CharSequence text = HtmlUtils.fromHtml(message.getSubtitle());
                    chatText.setText(text);
                    CharSequence processedText = SpannableLinkifier.getInstance().
                            linkifyAllWithReadState(getActivity(), chatText, message.getSubscribers(), false);
                    if(processedText.length() == 0){
                        if (message.getSources().size()>0){
                            showAttachmentCount(message, longTapMenu);
                        } else {
                            chatText.setVisibility(View.GONE);
                        }
                    } else {
                        chatText.setVisibility(View.VISIBLE);
                        chatText.setText(processedText);
                        longTapMenu.setViewVisibility(R.id.chat_text, View.VISIBLE);
                    }
                }
            }
        }

        // The context is cast to Activity, so the fragment must be attached to an Activity here.
        KeyboardUtils.hideKeyboard((Activity) getContext());
        longTapMenu.show();
    }



    private void showAttachmentCount(ChatMessage message, OptionSheet menu){
        // The plural uses the number of sources both to choose the form and as the number shown.
        menu.setText(R.id.chat_text, getResources().getQuantityString(R.plurals.bottomsheet_text_attachments,
                message.getSources().size(),message.getSources().size()));
        menu.setViewVisibility(R.id.chat_text, View.VISIBLE);
    }

    private void startEditing(ChatMessage message) {
        // Status 5 marks the row being edited; the title is parsed as a long, so the message title
        // must be numeric.
        composer.startEditing(message);
        chatAdapter.updateMessageStatus(Long.parseLong(message.getTitle()), 5);
        KeyboardUtils.toggleKeyboard(getActivity());
    }

    @Override
    public void onEditCancel(GroupRef newMessageToStop) {
        KeyboardUtils.hideKeyboard(getActivity());
        // Without a message only the keyboard is hidden; otherwise the row goes back to status 1.
        if (newMessageToStop != null) {
            chatAdapter.updateMessageStatus(Long.parseLong(newMessageToStop.getTitle()), 1);
        }
    }

    private void bookmarkChatMessage(String messageId) {
        // The bookmark is requested through GroupDataService; its outcome comes back as a
        // GroupLink event.
        if(NetworkUtils.isNetworkConnected()) {
            getActivity().startService(GroupDataService.createBookmarkChatMessageIntent(getActivity(), messageId));
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void unbookmarkChatMessage(String messageId, String flagId) {
        if(NetworkUtils.isNetworkConnected()) {
            // Removing a bookmark needs both the message id and the flag id of the existing
            // bookmark; the outcome comes back as a GroupTopic event.
            getActivity().startService(GroupDataService.createUnbookmarkChatMessageIntent(getActivity(), messageId, flagId));
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void copyMessage(GroupRef message) {
        // The subtitle is copied as plain text with an empty label; an empty subtitle copies
        // nothing, shows a different toast and leaves selectedMessageIndex as it is.
        CharSequence body = message.getSubtitle();
        if(body.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.copied_chat_no_text), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.copied_chat), Toast.LENGTH_LONG).show();
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("", body);
            clipboard.setPrimaryClip(clip);
            selectedMessageIndex = -1;
        }
    }

    private boolean isLiked(GroupRef message) {
        // Liked state is read from the message's enabled flag.
        return message.isEnabled();
    }

    private void deleteChat(GroupRef message) {
        if(NetworkUtils.isNetworkConnected()) {
            // The delete request is started, the message's position is set to 2 and its row
            // refreshed within the layout manager's m() to o() range, so the row changes before
            // the NameCount result arrives.
            if (message != null && message.getTitle() != null) {
                getActivity().startService(GroupDataService.createDeleteChatMessageIntent(getActivity(), message.getTitle()));
                message.setPosition(2);
                LinearLayoutManager layoutManager = (LinearLayoutManager) chatList.getLayoutManager();
                int firstPosition = layoutManager.m();
                int lastPosition = layoutManager.o();
                chatAdapter.refreshMessage(message.getTitle(), firstPosition, lastPosition);
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void openLikesList(String messageId) {
        // Offline, a toast is shown instead of opening the likes list for the message id.
        if(NetworkUtils.isNetworkConnected()) {
            Intent openLikesListIntent = new Intent(getActivity(), UserLikesListActivity2.class);
            openLikesListIntent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
            getActivity().startActivity(openLikesListIntent);
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void likeChat(GroupRef message) {
        if(NetworkUtils.isNetworkConnected()) {
            // A message without a title sends nothing and shows nothing.
            if (message != null && message.getTitle() != null) {
                getActivity().startService(GroupDataService.createLikeChatMessageIntent(getActivity(), message.getTitle()));
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void unlikeChat(GroupRef message) {
        if(NetworkUtils.isNetworkConnected()) {
            // Unliking needs the current user's Liker entry from the cache, whose id names the
            // like to remove; without one nothing is sent and no message is shown.
            Liker likedItemId = CacheManager.getInstance().findCurrentUserItem(message);
            if (likedItemId != null) {
                if (message != null && message.getTitle() != null) {
                    getActivity().startService(GroupDataService.createUnlikeChatMessageIntent(getActivity(), message.getTitle(), likedItemId.getId()));
                }
            }
        } else {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unread chat flagged by the arguments is handled once on the first pause and the flag
        // cleared; the group is then no longer marked visible and the composer draft is saved.
        if (fragmentParams.hasUnreadChat) {
            onPrepareData();
            fragmentParams.hasUnreadChat = false;
        }

        clearVisibleGroup();
        saveDraft();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can recover the group id when the arguments do not supply one.
        outState.putString("UI_PARAMS_SELECTED_GROUP_ID", groupId);
    }

    private void saveDraft() {
        // No draft is saved while an edit is pending, so text of a message being edited never
        // becomes a draft; drafts are keyed by group.getStatus(), the same key restoreDraft reads.
        if (getActivity() != null && groupId != null && group != null && !composer.isMessagePending()) {
            Attachments draft = new Attachments();
            draft.setTitle(composer.getText());
            draft.setSources(composer.getUploadedAttachments());
            CacheManager.getInstance().getDraftsById().put(group.getStatus(), draft);
        }
    }

    private void loadChatHistory() {
        // Runs only while attached and when the group is known; the task runs on
        // NetworkRequestManager's callback executor instead of the AsyncTask default.
        if(getActivity() != null && isAdded()) {
            if(group!=null) {
                GroupSubscriptionTask task = new GroupSubscriptionTask(groupId, group.getStatus());
                task.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
            }
        }
    }

    public void onEventMainThread(GroupDraft queryResult) {
        // Only results whose title matches groupId are used. Status 1 stores the body and starts a
        // GroupUpdatesTask holding the Activity weakly; any other status retries the history load
        // after 1500 ms, and each further failure posts another retry.
        if (getActivity() != null && groupId != null && groupId.equals(queryResult.title)) {
            if (1 == queryResult.status) {
                pendingFileId = queryResult.body;
                groupLoadTask = new GroupUpdatesTask(groupId, queryResult.body,
                        new WeakReference<Activity>(getActivity()));
                groupLoadTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
            } else {
                // Retry loading the chat history later.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChatHistory();
                    }
                }, 1500);
            }
        }
    }

    public void onEventMainThread(GroupDetail groupDetail) {
        // Requires an attached fragment with a view and a title equal to groupId. Position -2
        // retries the history after 1200 ms, -1 reloads the group after 120 000 ms, and 0 reloads
        // after 1100 ms and also applies the payload; other positions only apply the payload.
        if (getActivity() != null && getView() != null && groupId.equals(groupDetail.title)) {
            if (groupDetail.position == -2) {
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadChatHistory();
                    }
                }, 1200);
            } else if (groupDetail.position == -1) {
                scheduleGroupLoad(groupDetail.title, groupDetail.id, 1000 * 60 * 2);
            } else {
                if (groupDetail.position == 0) {
                    scheduleGroupLoad(groupDetail.title, groupDetail.id, 1100);
                }

                // Only the first non-null payload is applied, in this order: removed ids, removed
                // comments, replaced messages, likes, new messages, membership.
                if (groupDetail.tags != null) {
                    for (String id : groupDetail.tags) {
                        // Removal here passes -1 for both range bounds, unlike the handlers that
                        // pass the layout manager's m() and o(). Afterwards page 1 is fetched
                        // again with append false.
                        chatAdapter.removeMessage(id, -1, -1);
                    }
                    if (chatAdapter.getItems().size() == 0)
                        showEmptyState();
                    // for sync with server
                    boolean append = false;
                    Intent intent = GroupDataService.createFetchChatsIntent(getActivity(), groupId, 1, append);
                    getActivity().startService(intent);
                } else if (groupDetail.details != null) {
                    for (GroupDetails details : groupDetail.details) {
                        chatAdapter.removeComment(details.getName(), details.getAvatarUrl(), details.getDescription());
                    }
                } else if (groupDetail.extras != null) {
                    for (ChatMessage message : groupDetail.extras) {
                        chatAdapter.replaceMessage(message.getTitle(), message);
                    }
                } else if (groupDetail.likers != null) {
                    // Each entry maps a message id to the Liker whose reaction is added to that
                    // message.
                    Set<Map.Entry<String, Liker>> data = groupDetail.likers.entrySet();
                    Iterator<Map.Entry<String, Liker>> j = data.iterator();
                    while(j.hasNext()) {
                        Map.Entry<String, Liker> i = j.next();
                        String messageId = i.getKey();
                        Liker likeEntry = i.getValue();
                        chatAdapter.addReaction(messageId, likeEntry);
                    }
                } else if (groupDetail.messages != null) {
                    // Uses the same comparison as the page-result handler: when the layout
                    // manager's p() plus the new count differs from the last index the banner
                    // counts them, otherwise the last index goes to chatList.a.
                    int newMessages = chatAdapter.mergeMessages(groupDetail.messages);
                    if (((LinearLayoutManager)chatList.getLayoutManager()).p() + newMessages
                            != chatAdapter.getItems().size() - 1) {
                        showScrolledUpBanner(newMessages);
                    } else {
                        chatList.a(chatAdapter.getItems().size() - 1);
                    }
                    hideEmptyStates();
                } else if (groupDetail.membership != null) {
                    // A membership change fetches page 1 again with append true.
                    boolean append = true;
                    Intent intent = GroupDataService.createFetchChatsIntent(getActivity(), groupId, 1, append);
                    getActivity().startService(intent);
                }
            }
        }
    }

    private void showPeerPresence(boolean value) {

        // The host Activity must implement GroupView; true selects tab 1 and false tab 0.
        if (getActivity() != null) {
            ((GroupView) getActivity()).selectTab( value ? 1 : 0 );
        }
    }

    private void scheduleGroupLoad(final String id, final String fileId, int delay) {
        // Nothing is scheduled while offline. When the post runs it also needs an attached
        // Activity and a non-null file id before starting a GroupUpdatesTask, which then becomes
        // groupLoadTask.
        if (NetworkUtils.isNetworkConnected()) {
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null && fileId != null) {
                        groupLoadTask = new GroupUpdatesTask(id, fileId,
                                new WeakReference<Activity>(getActivity()));
                        groupLoadTask.executeOnExecutor(NetworkRequestManager.getInstance().getCallbackExecutor());
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Offline is only reported by a short toast; loading still goes ahead elsewhere.
        if(!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(getContext(), getContext().getResources().
                    getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadChatMessages() {
        // Does nothing without an attached Activity and a group id. The task fetches currentPage
        // without scheduling updates, and the loading view appears only when the adapter is empty.
        if (getActivity() != null && group != null && group.getId() != null) {
            boolean scheduleUpdate = false;

            FetchChatMessagesTask chatTask = new FetchChatMessagesTask(group.getId(), currentPage, scheduleUpdate);
            chatTask.setShowProgress(true);
            NetworkRequestManager.getInstance().enqueue(chatTask);
            isLoading = true;
            if (chatAdapter.getItems().size() == 0) {
                showLoadingState();
            }

            // Groups with unread messages get the 30 000 ms reload that clears the divider, the
            // top banner and the unread count.
            if (group.getPosition() > 0) {
                scheduleReload(1000 * 30);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with clearVisibleGroup in onPause.
        setVisibleGroup(group);
        restoreDraft();
    }

    private void restoreDraft() {
        LinkedHashMap<String, Attachments> cache = CacheManager.getInstance().getDraftsById();
        // A draft saved under the group's status key is applied to the composer, attachments
        // included, and then removed, so it is restored only once.
        if (cache != null && group != null && cache.containsKey(group.getStatus())) {
            Attachments draft = cache.get(group.getStatus());
            composer.setText(draft.getTitle());
            composer.addUploadedAttachments(draft.getSources());
            composer.updateButtons();
            cache.remove(group.getStatus());
        }
    }

    public void onEventMainThread(ConnectionChangedEvent event) {
        // On state 1 every pending post on this fragment's handler is dropped, including retries
        // and banner timers. Then the chat history is reloaded, or, when a file id is pending, the
        // group load restarts after 1100 ms.
        if(event.state==1){
            mainHandler.removeCallbacksAndMessages(null);
            if(TextUtils.isEmpty(pendingFileId)){
                loadChatHistory();
            } else {
               scheduleGroupLoad(groupId,pendingFileId,1100);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // A starred group offers Mute and a group that is not starred offers Unmute;
        // onPrepareOptionsMenu applies the same rule each time the menu is shown.
        inflater.inflate(R.menu.mute_conversation, menu);
        MenuItem muteMenuItem = menu.findItem(R.id.mute_conversation);
        MenuItem unmuteMenuItem = menu.findItem(R.id.unmute_conversation);

        if(group.isStarred()) {
            muteMenuItem.setVisible(true);
            unmuteMenuItem.setVisible(false);
        } else {
            muteMenuItem.setVisible(false);
            unmuteMenuItem.setVisible(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem muteMenuItem = menu.findItem(R.id.mute_conversation);
        MenuItem unmuteMenuItem = menu.findItem(R.id.unmute_conversation);

        // Re-run here so the visible item matches the group that the GroupJoinEvent handler
        // re-reads before invalidating the menu.
        if(group.isStarred()) {
            muteMenuItem.setVisible(true);
            unmuteMenuItem.setVisible(false);
        } else {
            muteMenuItem.setVisible(false);
            unmuteMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Mute sends all three flags false with "isMute"; unmute sends the first two true with
            // "isUnmute". The result of the superclass is returned in every case.
            case R.id.mute_conversation:
            submitGroupJoin(false, false, false, "isMute");
            break;

            case R.id.unmute_conversation:
            submitGroupJoin(true, true, false, "isUnmute");
            break;

            default:
            break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMeetingClick() {
        // A meeting click goes to the presenter's onCancelled.
        presenter.onCancelled();
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    private void cancelLoadTask(boolean interrupt) {
        // Interrupt true always cancels with interruption. Otherwise a task not yet started is
        // cancelled with interruption, which costs nothing since it has no thread, and a running
        // one is cancelled without interruption so it can finish its current work. The field is
        // cleared either way.
        if (groupLoadTask != null && !groupLoadTask.isCancelled()) {
            if (interrupt) {
                groupLoadTask.cancel(true);
            } else if (groupLoadTask.getStatus() == AsyncTask.Status.PENDING) {
                groupLoadTask.cancel(true);
            } else {
                groupLoadTask.cancel(false);
            }
            groupLoadTask = null;
        }
    }

    public void onEventMainThread(GroupJoinEvent groupJoinEvent) {
        // Only hidden groups react: streams are refreshed, group is re-read from the cache and the
        // menu is rebuilt. Status 1 is only logged and status 2 shows a failure toast when the
        // event's id matches the group's status.
        if (group.isHidden2()) {
            SessionManager.getInstance().refreshStreams(groupId);
            group = CacheManager.getInstance().getGroupsById().get(groupId);
            // The menu offers Mute or Unmute by the group's new state.
            getActivity().invalidateOptionsMenu();
            if (groupJoinEvent.groupId.equals(group.getStatus())) {
                if (groupJoinEvent.status == 1) {
                    // Successfully updated
                    Log.i("update_notification", "success");
                } else if (groupJoinEvent.status == 2) {
                    // Error updating preferences
                    Toast.makeText(getActivity(), R.string.notification_update_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void onEventMainThread(GroupSection section) {
        // Each option whose label matches the first other member, ignoring case, sets the peer
        // presence from its enabled flag; with no other member the label never matches.
        if(section.options!=null)
            for (GroupOption option:section.options) {
                if (option.getLabel().equalsIgnoreCase(firstValidMemberId())) {
                    showPeerPresence(option.isEnabled());
                }
            }
    }

    private void submitGroupJoin(boolean sendMemberEmail, boolean isToEveryone, boolean acceptPrivacyWarnings, String isMuted) {
        // The task carries the group id, the group's status key and the three flags, with the mute
        // or unmute label.
        GroupJoinTask task = new GroupJoinTask(groupId, group.getStatus(), sendMemberEmail,
                isToEveryone, acceptPrivacyWarnings, isMuted);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper permissionHelper = new PermissionHelper();
        // Request code 1 matches the camera request made by the attachment menu; the camera is
        // launched only when the helper reports the permission granted.
        if (permissionHelper.onRequestPermissionsResult(getActivity(), 1, permissions, grantResults)) {
            launchCamera();
        }
    }
}
