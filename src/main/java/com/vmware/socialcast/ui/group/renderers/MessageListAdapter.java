/*
 * Backs a RecyclerView chat list with one ordered list of items: chat messages, date dividers, a
 * single new-message divider and a load-more placeholder, where each item's layout resource
 * doubles as its view type. Older pages enter through addMessages, which prepends them at the top
 * with dividers. mergeMessages and addLocalMessage append at the bottom, and appendMessages
 * re-sorts everything by creation date. Per-message updates such as status, likes, comments, body
 * and removal find their row through MessageIndexFinder or an id scan and change the ChatMessage
 * in place. todayDividerShown, newMessageDividerShown, previousMessage and latestMessage carry
 * over between batches, so the order of calls decides where dividers appear.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.DateDividerItem;
import com.vmware.socialcast.ui.group.list.IdGenerator;
import com.vmware.socialcast.ui.group.list.LoadMoreItem;
import com.vmware.socialcast.ui.group.list.MessageItem;
import com.vmware.socialcast.ui.group.list.NewMessageDividerItem;
import com.vmware.socialcast.ui.group.members.ChatListener;
import com.vmware.socialcast.ui.group.util.MessageIndexFinder;
import com.vmware.socialcast.ui.utils.AppUtils;
import com.vmware.socialcast.util.DateUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

  /**
   * Backing list whose index is the adapter position; getItems hands out this same list, so
   * outside changes shift positions too.
   */
  private List<AbstractItem> items;
  /**
   * Supplies ids for dividers and for local messages created in addLocalMessage, so
   * updateMessageStatus can later find them by id.
   */
  private IdGenerator idGenerator;
  /**
   * Guards against a second "today" divider; it is set by addDateDivider, addTodayDivider and
   * insertDividerBefore and cleared only by removeMessage paths.
   */
  private boolean todayDividerShown;
  private final LayoutInflater inflater;
  private Context context;
  private ChatListener listener;
  /**
   * Neighbour used to decide whether a date divider is needed; during addMessages it holds the
   * item just inserted above.
   */
  private MessageItem previousMessage;
  /**
   * Topmost message after addMessages, or the bottom item after sortAndScroll; addTrailingDivider
   * labels its divider with this message's date.
   */
  private MessageItem latestMessage;
  private RecyclerView recyclerView;
  /**
   * While set, addMessages closes a page with a date divider instead of a LoadMoreItem, and adds
   * nothing at all for an empty page.
   */
  private boolean loadingMore;
  /**
   * Chooses whether addMessages ends with a full date sort via sortAndScroll instead of the range
   * call at the top.
   */
  private boolean prependMode;

  /*new message variables*/
  private boolean newMessageDividerShown = false;
  private NewMessageDividerItem newMessageDivider;


  @Override
  public GroupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType is the layout resource returned by getItemViewType.
    return buildViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((GroupItemHolder) holder, position);
  }

  /**
   * Runs addMessages before any RecyclerView is attached; prependMode is still false here, so the
   * sortAndScroll branch, which needs recyclerView, is not taken.
   */
  public MessageListAdapter(Context context, ChatListener listener, List<ChatMessage> messages) {
    this(context, listener);
    addMessages(messages);
  }

  public MessageListAdapter(Context context, ChatListener listener) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    items = new ArrayList<AbstractItem>();
    idGenerator = new IdGenerator();
    this.listener = listener;
  }

  public List<AbstractItem> getItems() {
    return items;
  }

  public void setLoadingMore(boolean loading) {
    loadingMore = loading;
  }

  /**
   * Walks the batch from last to first and inserts each item at index 0, so the batch keeps its
   * order and sits above the existing rows. A divider goes in before the message at index 0, so it
   * ends up just below that message and carries the date of the message beneath it. Items already
   * present by equals only move previousMessage along. itemCount tracks every row inserted at the
   * top.
   */
  public void addMessages(final List<ChatMessage> chatMessages) {
    previousMessage = latestMessage;
    int itemCount = 0;

    // A leading LoadMoreItem is dropped first so the new page joins directly onto existing rows; a
    // fresh one is added at the end when not loading more.
    if (items.size() > 0 && items.get(0) instanceof LoadMoreItem) {
      items.remove(0);
      e(0);
    }

    for (int i = chatMessages.size() - 1; i >= 0; i--) {
      final ChatMessage newMessage = chatMessages.get(i);

      MessageItem message = new MessageItem(newMessage);
      if (!items.contains(message)) {
        if (insertDateDividerIfChanged(message)) {
          itemCount++;
        }

        // New-message handling only applies when the group has a creation date and a position
        // above zero.
        if (message.getMessage().getGroup().getCreatedAt() != null &&
                message.getMessage().getGroup().getPosition() > 0) {
          if (insertNewMessageDividerIfNeeded(message))
            itemCount++;
        }

        previousMessage = message;

        items.add(0, message);
        itemCount++;
      } else {
        previousMessage = message;
      }
    }

    latestMessage = previousMessage;

    // With loadingMore set and an empty or fully duplicate page, the method returns without
    // touching the top or adding a LoadMoreItem.
    if (loadingMore && itemCount > 0) {
      addTrailingDivider();
    } else if (loadingMore) {
      return;
    } else {
      addLoadMoreItem();
    }

    // One is always counted here, even if addDateDivider skipped a duplicate today label.
    itemCount += 1; // plus the added divider or LoadMoreItem

    if (prependMode) {
      sortAndScroll(itemCount);
    } else {
      c(0, itemCount);
    }
  }

  /**
   * Returns whether the list actually grew, because addDateDivider may refuse a second today
   * divider; for example, if today is already shown and previousMessage is from today, nothing is
   * added and false is returned.
   */
  private boolean insertDateDividerIfChanged(MessageItem message) {
    if (previousMessage != null &&
            !DateUtils3.isSameDay(message.getMessage().getCreatedAt(),
                    previousMessage.getMessage().getCreatedAt())) {
      int sizeBefore = items.size();
      addDateDivider(previousMessage);
      return items.size() > sizeBefore;
    }
    return false;
  }

  /**
   * Messages created before the group's createdAt get the single divider (first time only); others
   * are marked selected, which clearNewMessageDivider later undoes.
   */
  private boolean insertNewMessageDividerIfNeeded(MessageItem message) {
    if (DateUtils3.compareDates(message.getMessage().getCreatedAt(),
            message.getMessage().getGroup().getCreatedAt()) < 0) {
      if (!newMessageDividerShown) {
        addNewMessageDivider();
        newMessageDividerShown = true;
        return true;
      }
    } else {
      message.setSelected(true);
    }

    return false;
  }

  private void addTrailingDivider() {
    addDateDivider(latestMessage);
  }

  /**
   * Inserts at the top, except when the label equals the today string and a today divider already
   * exists; inserting a today label also sets the flag.
   */
  private void addDateDivider(MessageItem message) {
    String label = DateUtils3.formatDateLabel(message.getMessage().getCreatedAt(), context);
    DateDividerItem item = new DateDividerItem(idGenerator.nextId(), label);
    if (!context.getResources().getString(R.string.today).equals(label) || !todayDividerShown) {
      items.add(0, item);
      if (context.getResources().getString(R.string.today).equals(label)) {
        todayDividerShown = true;
      }
    }
  }

  /**
   * Unlike the other divider helpers this appends at the bottom, matching the bottom insertion in
   * addLocalMessage and insertDividerBefore.
   */
  private void addTodayDivider() {
    String label = context.getResources().getString(R.string.today);
    DateDividerItem item = new DateDividerItem(idGenerator.nextId(), label);
    items.add(item);
    todayDividerShown = true;
  }

  private void addNewMessageDivider() {

    String label = context.getResources().getString(R.string.new_message);
    newMessageDivider = new NewMessageDividerItem(idGenerator.nextId(), label);
    items.add(0, newMessageDivider);
  }

  public void addLoadMoreItem() {
    items.add(0, new LoadMoreItem());
  }

  /**
   * Needs an attached RecyclerView, since recyclerView is null after detach; it only changes views
   * when the holder at position 0 is a PlaceholderViewHolder.
   */
  public void showLoadingIndicator() {
    GroupItemHolder holder = (GroupItemHolder) recyclerView.c(0);
    if (holder != null && holder instanceof PlaceholderViewHolder) {
      View itemView = holder.itemView;

      ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
      progressBar.setVisibility(View.VISIBLE);

      TextView statusMessage = (TextView) itemView.findViewById(R.id.status_message);
      statusMessage.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds an outgoing message with a fresh generator id and the cached current user as author,
   * appends it at the bottom, and returns the item id that updateMessageStatus and
   * updateMessageText later use to find it.
   */
  public long addLocalMessage(String message, String description) {
    Group2 group = new Group2();
    group.setSubject(message);

    ChatMessage currentChatMessage = new ChatMessage(description, group, idGenerator.nextId());
    currentChatMessage.setAuthor(CacheManager.getInstance().getCurrentUser());

    MessageItem currentMessage = new MessageItem(currentChatMessage);

    boolean addToday = addTodayDividerIfNeeded(null);
    items.add(currentMessage);
    int itemCount = 1;
    // The range covers two rows when a today divider was appended just before the message.
    if (addToday) {
      itemCount = 2;
    }
    c(items.size() - itemCount, itemCount);
    recyclerView.a(items.size() - 1);
    return currentMessage.getItemId();
  }

  /**
   * The argument is replaced by the last row when that row is a MessageItem. If the last row is a
   * divider, or the list is empty, previousMessage stays null and a today divider is appended.
   */
  private boolean addTodayDividerIfNeeded(MessageItem previousMessage) {
    if (items.size() != 0 && items.get(items.size() - 1) instanceof MessageItem) {
      previousMessage = (MessageItem) items.get(items.size() - 1);
    }
    if (previousMessage == null ||
            !DateUtils3.isSameDay(previousMessage.getMessage().getCreatedAt(),
                    new Date())) {
      addTodayDivider();
      return true;
    }
    return false;
  }

  /**
   * Scans from the bottom, where local messages are appended; the matching id must belong to a
   * MessageItem or the cast fails.
   */
  public void updateMessageStatus(long id, int newState) {
    for (int i = items.size() - 1; i >= 0; i--) {
      AbstractItem abstractItem = items.get(i);
      if (abstractItem.getItemId() == id) {
        ((MessageItem) abstractItem).getMessage().setLoadState(newState);
        c(i);
        break;
      }
    }
  }

  /**
   * Returns null for any layout resource not listed.
   */
  public GroupItemHolder buildViewHolder(ViewGroup parent, int itemLayout) {
    GroupItemHolder holder = null;
    View rowView = null;
    switch (itemLayout) {
      case R.layout.basic_chat_item_layout:
        rowView = inflater.inflate(itemLayout, parent, false);
        holder = new ChatMessageRenderer(rowView, listener);
        break;
      case R.layout.date_divider_layout:
        rowView = inflater.inflate(itemLayout, parent, false);
        holder = new DateDividerViewHolder(rowView);
        break;
      case R.layout.new_message_divider_layout:
        rowView = inflater.inflate(itemLayout, parent, false);
        holder = new NewMessagesDividerViewHolder(rowView);
        break;
      case R.layout.load_more_data_progress_bar:
        rowView = inflater.inflate(itemLayout, parent, false);
        holder = new PlaceholderViewHolder(rowView);
        break;
    }
    return holder;
  }

  public void bindItem(GroupItemHolder holder, int position) {
    holder.bindItem(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    AbstractItem abstractItem = items.get(position);
    return abstractItem.getLayoutRes();
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getItemId();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    this.recyclerView = null;
  }

  /**
   * position and state are hints passed through to MessageIndexFinder. The message parsed from
   * response replaces the row. Then up to two rows whose id, as a string, equals the message title
   * are counted, and two matches mean the row is a duplicate and is removed.
   */
  public void updateMessageText(long tempId, String response, int position, int state) {
    int index = MessageIndexFinder.findIndexById(position, state, tempId, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      message.parseJson(response);
      MessageItem item = new MessageItem(message);
      items.set(index, item);

      int notificationLength = 0;
      for (AbstractItem item1 : items) {
        if (String.valueOf(item1.getItemId()).equals(message.getTitle())) {
          notificationLength++;
        }
        if (notificationLength > 1) {
          break;
        }
      }

      if (notificationLength > 1) {
        // Removes the first element equal to item, found by equals, not necessarily the one at
        // index.
        items.remove(item);
        e(index);
      } else {
        c(index);
      }
    }
  }

  /**
   * Removes the new-message divider if present and clears the selected mark that
   * insertNewMessageDividerIfNeeded put on newer messages.
   */
  public void clearNewMessageDivider() {
    if (items != null) {
      int index = indexOfNewMessageDivider();
      if (index >= 0) {
        items.remove(index);
        e(index);
      }

      for (int i = items.size() - 1; i >= 0; i--) {
        AbstractItem abstractItem = items.get(i);
        if (abstractItem instanceof MessageItem) {
          if (((MessageItem) abstractItem).isSelected()) {
            ((MessageItem) abstractItem).setSelected(false);
            c(i);
          }
        }
      }
    }
  }

  public int indexOfNewMessageDivider() {
    return items.indexOf(newMessageDivider);
  }

  /**
   * After the removal, a divider left at the very bottom is dropped; otherwise the first of any
   * two adjacent dividers is dropped, and an emptied list resets the today flag.
   */
  public void removeMessage(String messageKey, int position, int state) {
    int index = MessageIndexFinder.findIndexByMessageKey(position, state, messageKey, items);
    if (index != -1) {
      items.remove(index);
      e(index);
      if (!removeLastDateDivider()) {
        int dividerIndex = findDuplicateDividerIndex();
        if (dividerIndex != -1) {
          items.remove(dividerIndex);
          e(dividerIndex);
        }
        if (items.size() == 0) {
          todayDividerShown = false;
        }
      }
    }
  }

  /**
   * Sets load state 3 on the located message.
   */
  public void markMessageFailed(String messageKey, int position, int state) {
    int index = MessageIndexFinder.findIndexByMessageKey(position, state, messageKey, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      message.setLoadState(3);
      c(index);
    }
  }

  /**
   * Adds the liker only if it is absent both by equals and by AppUtils.containsMember, bumping
   * sortOrder with it; likedByMe is set regardless of who the liker is.
   */
  public void addComment(String messageKey, Liker liker, int position, int state) {
    int index = MessageIndexFinder.findIndexByMessageKey(position, state, messageKey, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      if (!message.getLikers().contains(liker) && !AppUtils.containsMember(message, liker)) {
        message.getLikers().add(liker);
        message.setSortOrder(message.getSortOrder() + 1);
      }
      message.setLikedByMe(true);
      c(index);
    }
  }

  /**
   * Passing -1 for position and state leaves MessageIndexFinder with only the message key.
   */
  public void replaceMessage(String messageKey, ChatMessage newMessage) {
    int index = MessageIndexFinder.findIndexByMessageKey(-1, -1, messageKey, items);
    if (index != -1) {
      MessageItem item = (MessageItem) items.get(index);
      item.setMessage(newMessage);
      c(index);
    }

  }

  /**
   * A liker already present, by equals or AppUtils.containsMember, is not added again, and
   * sortOrder is not bumped twice. likedByMe is still set for the current user.
   */
  public void addReaction(String messageKey, Liker liker) {
    int index = MessageIndexFinder.findIndexByMessageKey(-1, -1, messageKey, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      if (!message.getLikers().contains(liker) && !AppUtils.containsMember(message, liker)) {
        message.getLikers().add(liker);
        message.setSortOrder(message.getSortOrder() + 1);
      }
      if (liker.getUser() != null && liker.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
        message.setLikedByMe(true);
      }
      c(index);
    }
  }

  /**
   * sortIndex becomes the new sortOrder through Integer.valueOf, so a non-numeric string throws
   * NumberFormatException. likedByMe is cleared only for an enabled message whose matching liker
   * is the current user, while the liker with orphanId is removed either way.
   */
  public void removeComment(String messageKey, String sortIndex, String orphanId) {
    int index = MessageIndexFinder.findIndexByMessageKey(-1, -1, messageKey, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      message.setSortOrder(Integer.valueOf(sortIndex));

      if (message.isEnabled() && message.getLikers() != null) {
        for (Liker liker : message.getLikers()) {
          if (liker.getId().equals(orphanId) && (liker.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId()))) {
            message.setLikedByMe(false);
            break;
          }
        }
      }

      Liker removeObject = null;
      for (Liker liker : message.getLikers()) {
        if (liker.getId().equals(orphanId)) {
          removeObject = liker;
          break;
        }
      }

      if (removeObject != null) {
        message.getLikers().remove(removeObject);
      }
      c(index);
    }
  }

  /**
   * The body string is stored through setFlag, and clearMessageBody stores null the same way.
   */
  public void setMessageBody(String messageKey, String body) {
    int messageIndex = MessageIndexFinder.findIndexByMessageKey(-1, -1, messageKey, items);
    if (messageIndex != -1) {
      ChatMessage message = getMessageAt(messageIndex);
      message.setFlag(body);
      c(messageIndex);
    }
  }

  public void clearMessageBody(String messageKey) {
    int messageIndex = MessageIndexFinder.findIndexByMessageKey(-1, -1, messageKey, items);
    if (messageIndex != -1) {
      ChatMessage message = getMessageAt(messageIndex);
      message.setFlag(null);
      c(messageIndex);
    }
  }

  /**
   * Throws ClassCastException if the index holds a divider or placeholder.
   */
  private ChatMessage getMessageAt(int index) {
    return ((MessageItem) items.get(index)).getMessage();
  }

  /**
   * sortOrder is decremented with a floor of zero, so 0 stays 0; the first liker belonging to the
   * current user is removed.
   */
  public void removeLike(String messageKey, int position, int state) {
    int index = MessageIndexFinder.findIndexByMessageKey(position, state, messageKey, items);
    if (index != -1) {
      ChatMessage message = getMessageAt(index);
      message.setSortOrder(Math.max(0, message.getSortOrder() - 1));
      message.setLikedByMe(false);
      Liker removeObject = null;
      for (Liker liker : message.getLikers()) {
        if (liker.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
          removeObject = liker;
          break;
        }
      }
      if (removeObject != null) {
        message.getLikers().remove(removeObject);
      }

      c(index);
    }
  }

  /**
   * Negative positions are ignored; the position is not checked against the upper bound.
   */
  public void removeItemAt(int position) {
    if (position > -1) {
      items.remove(position);
      e(position);
      a(position, getItemCount());
    }
  }

  public void refreshMessage(String messageKey, int position, int state) {
    int index = MessageIndexFinder.findIndexByMessageKey(position, state, messageKey, items);
    if (index != -1) {
      c(index);
    }
  }

  /**
   * Returns true only when it removed a bottom divider, which tells removeMessage to skip the
   * duplicate scan.
   */
  private boolean removeLastDateDivider() {
    if (items.size() > 0) {
      int lastIndex = items.size() - 1;
      AbstractItem item = items.get(lastIndex);
      if (item instanceof DateDividerItem) {
        if (((DateDividerItem) item).getLabel().equals(context.getResources().getString(R.string.today))) {
          todayDividerShown = false;
        }
        items.remove(lastIndex);
        e(lastIndex);
        return true;
      }
    }
    return false;
  }

  /**
   * Scans upward and returns the upper index of the lowest adjacent divider pair; for [D, D, M]
   * the check at i=2 fails and at i=1 it returns 0.
   */
  private int findDuplicateDividerIndex() {
    for (int i = items.size() - 1; i >= 1; i--) {
      AbstractItem first = items.get(i);
      AbstractItem second = items.get(i - 1);

      if (first instanceof DateDividerItem && second instanceof DateDividerItem) {
        return (i - 1);
      }
    }
    return -1;
  }

  /**
   * Known messages keep their row and only swap in the API copy, preserving load state 5 from the
   * buffered one. New messages are appended in API order, possibly after a divider. The return
   * value counts the appended rows, dividers included.
   */
  public int mergeMessages(List<ChatMessage> messagesFromApi) {
    int itemsSizeBefore = 0;

    for (int i = 0; i < messagesFromApi.size(); i++) {
      final ChatMessage newMessage = messagesFromApi.get(i);
      MessageItem messageItem = new MessageItem(newMessage);
      if (items.contains(messageItem)) {
        int itemPosition = items.indexOf(messageItem);
        MessageItem bufferedMessageItem = (MessageItem) items.get(itemPosition);
        if (bufferedMessageItem.getMessage().getLoadState() == 5) {
          messageItem.getMessage().setLoadState(5);
        }
        bufferedMessageItem.setMessage(messageItem.getMessage());
        previousMessage = messageItem;
      } else {
        if (insertDividerBefore(messageItem)) { itemsSizeBefore++; }

        items.add(messageItem);
        itemsSizeBefore++;
        latestMessage = messageItem;
      }
    }

    d();
    return itemsSizeBefore;
  }

  /**
   * Both branches require todayDividerShown to be false, and the first branch sets it even when
   * the label is not today, so this adds at most one divider until the flag is reset. The second
   * branch adds a today divider only for a message from today that follows a message from another
   * day.
   */
  private boolean insertDividerBefore(MessageItem message) {
    if (!todayDividerShown && !DateUtils3.isSameDay(message.getMessage().getCreatedAt(),
            message.getMessage().getGroup().getCreatedAt())) {
      String label = DateUtils3.formatDateLabel(message.getMessage().getCreatedAt(), context);
      DateDividerItem item = new DateDividerItem(idGenerator.nextId(), label);
      items.add(item);
      d(items.size() - 1);
      todayDividerShown = true;
      return true;
    } else if (!todayDividerShown && DateUtils3.isSameDay(message.getMessage().getCreatedAt(), new Date())) {
      if (previousMessage != null &&
              !DateUtils3.isSameDay(previousMessage.getMessage().getCreatedAt(), message.getMessage().getCreatedAt())) {
        addTodayDivider();
        d(items.size() - 1); // for divider
        return true;
      }
    }
    return false;
  }

  /**
   * Appends unseen messages from last to first, then lets sortAndScroll put everything in date
   * order; returns how many were added.
   */
  public int appendMessages(List<ChatMessage> messagesFromApi) {
    int itemsAddedIndex = 0;
    for (int i = messagesFromApi.size() - 1; i >= 0; i--) {
      final ChatMessage newMessage = messagesFromApi.get(i);
      MessageItem currentMessage = new MessageItem(newMessage);
      if (!items.contains(currentMessage)) {
        items.add(currentMessage);
        itemsAddedIndex++;
      }
    }

    sortAndScroll(itemsAddedIndex);

    return itemsAddedIndex;
  }

  /**
   * Needs an attached RecyclerView with a LinearLayoutManager. The value read before sorting is
   * offset by the added count, so with 5 and 3 added the call uses 8. latestMessage then becomes
   * the bottom row, cast to MessageItem.
   */
  private void sortAndScroll(int itemsAddedIndex) {
    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).p();
    Collections.sort(items, new ItemDateComparator());
    d();
    if (lastVisibleItem != -1) {
      recyclerView.a(lastVisibleItem + itemsAddedIndex);
    }
    if (items.size() > 0) {
      latestMessage = (MessageItem) items.get(items.size() - 1);
    }
  }

  public void setPrependMode(boolean prependMode) {
    this.prependMode = prependMode;
  }

  /**
   * Orders messages by createdAt ascending and treats any pair involving a divider or placeholder
   * as equal.
   */
  public class ItemDateComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
      AbstractItem messageA = (AbstractItem) a;
      AbstractItem messageB = (AbstractItem) b;
      return compareItemDates(messageA, messageB);
    }

    public int compareItemDates(AbstractItem item1, AbstractItem item2) {
      return item1 instanceof MessageItem && item2 instanceof MessageItem ?
              ((MessageItem) item1).getMessage().getCreatedAt().compareTo(
                      ((MessageItem) item2).getMessage().getCreatedAt()) : 0;
    }
  }
}
