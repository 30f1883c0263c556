/*
 * Holds the ordered rows of one chat conversation and feeds them to a RecyclerView. Loaded posts
 * become TextChatItem or OldChatItem rows and are checked against the list for duplicates. They
 * are then either prepended as older history under an optional load-more row or appended below. A
 * message typed locally is appended at once as a pending row. A row is later marked failed or
 * replaced, found through findPosition by item id. Each row's view type is a layout resource id
 * that createItemViewHolder inflates directly.
 */
package com.vmware.socialcast.ui.messenger.renderers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.model.StreamItemType;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.list.LoadMoreItem;
import com.vmware.socialcast.ui.common.list.LoadingViewHolder;
import com.vmware.socialcast.ui.group.list.IdGenerator;
import com.vmware.socialcast.ui.messenger.conversation.ConversationFragment;
import com.vmware.socialcast.ui.messenger.items.OldChatItem;
import com.vmware.socialcast.ui.messenger.items.TextChatItem;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    private final List<ListItem> items;
    private final LayoutInflater inflater;
    private final IdGenerator idGenerator;
    /**
     * Set only while the adapter is attached; addPendingMessage scrolls through it, so that method
     * must be called while the adapter is attached.
     */
    private RecyclerView recyclerView;
    /**
     * Read only by prependActivities, so it must be set before the load it applies to.
     */
    private boolean allLoaded;
    private ConversationFragment listener;

    public MessageListAdapter(Context context, ConversationFragment listener) {
        super();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        idGenerator = new IdGenerator();
        this.listener = listener;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Walks remarks from last to first and inserts each at index 0, so the batch keeps its own
     * order on top: for [A, B, C] it inserts C, then B, then A. Changelog and group-conversation
     * posts become text rows, all others old-style rows.
     */
    public void prependActivities(List<Post> remarks) {
        int times = 0;
        // The old load-more row is removed and notified separately, so times counts only the rows
        // this call inserts.
        removeLoadMoreItem();
        for (int i=remarks.size()-1 ; i>=0 ; i--){
            ListItem item = null;
            Post remark = remarks.get(i);
            if (remark.getPostType() == StreamItemType.CHANGELOG || remark.getPostType() == StreamItemType.GROUP_CONVERSATION) {
                item = new TextChatItem(remark);
            }else{
                item = new OldChatItem(remark);
            }
            // Matching uses the items' equals; a skipped row is not counted in times.
            if (items.contains(item)) {
                Logger.debug("OldStyleChats", "Duplicate activity found: Ignored.");
                continue;
            }
            items.add(0, item);
            times++;
        }
        // The load-more row goes back on top only when allLoaded is false.
        if (!allLoaded) {
            addLoadMoreItem();
            times++;
        }
        // One range covers every row added at the top; two new posts plus the load-more row give
        // (0, 3).
        notifyItemRangeInserted(0, times);
        Logger.debug("OldStyleChats", "numberOfRemarks received in this load: "+remarks.size());
    }

    /**
     * -1 is RecyclerView's no-position value; any other out-of-range position throws from
     * ArrayList.get.
     */
    public ListItem getItem(int position){
        if(position == -1)
            return null;
        return items.get(position);
    }

    /**
     * Adds posts after the existing rows in their given order, notifying each insertion, and
     * returns the count added; an all-duplicate batch returns 0.
     */
    public int appendActivities(List<Post> remarks) {
        int added = 0;
        for (int i = 0; i < remarks.size(); i++) {
            Post remark = remarks.get(i);
            ListItem item = null;
            if (remark.getPostType() == StreamItemType.CHANGELOG || remark.getPostType() == StreamItemType.GROUP_CONVERSATION) {
                item = new TextChatItem(remark);
            }else{
                item = new OldChatItem(remark);
            }
            if (items.contains(item)) {
                Logger.debug("OldStyleChats", "Duplicate Activity found");
                continue;
            }
            items.add(item);
            added ++;
            notifyItemInserted(items.size() - 1);
        }
        return added;
    }

    /**
     * The view type is the layout id itself, so it goes straight to inflate; a type matching none
     * of the three layouts returns null.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder vh = null;
        switch (viewType) {
            case R.layout.renderer_messenger_text_activity:
                view = inflater.inflate(viewType, parent, false);
                vh = new ActivityTextViewHolder(view);
                break;
            case R.layout.load_more_data_progress_bar:
                view = inflater.inflate(viewType, parent, false);
                vh = new LoadingViewHolder(view);
                break;
            case R.layout.old_chat_layout:
                view = inflater.inflate(viewType, parent, false);
                vh = new RemarkViewHolder(view,listener);
                break;
        }
        return vh;
    }

    public void bindItem(BaseViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    /**
     * Appends a temporary post by the current cached user under a newly generated id and scrolls
     * to it; the same id is returned as a string.
     */
    public String addPendingMessage(String text) {
        final User2 user = CacheManager.getInstance().getCurrentUser();
        String pendingId = String.valueOf(idGenerator.nextId());
        Activity2 tempActivity = new Activity2(user, text, pendingId);
        OldChatItem item = new OldChatItem(tempActivity);
        items.add(item);

        notifyItemInserted(items.size() - 1);
        recyclerView.scrollToPosition(items.size() - 1);

        return pendingId;
    }

    public void removeLoadMoreItem() {
        if (items.size() > 0 && items.get(0) instanceof LoadMoreItem) {
            items.remove(0);
            notifyItemRemoved(0);
        }
    }

    /**
     * Does not notify: prependActivities counts this row into its range notification, so any other
     * caller must notify position 0 itself.
     */
    public void addLoadMoreItem() {
        items.add(0, new LoadMoreItem(null));
    }

    /**
     * Sets version -1 on the matching row's post and redraws that row; the cast assumes the
     * matching row is an OldChatItem.
     */
    public void markFailed(long updateMilliseconds, int start, int end) {
        int position = findPosition(start, end, updateMilliseconds);
        if (position != -1) {
            ListItem item = items.get(position);
            if (item.getItemId() == updateMilliseconds) {
                ((OldChatItem) item).getConversation().setVersion(-1);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Puts a row built from remark at the matching row's position, notifying the removal and the
     * insertion separately; old-style rows get version 1. Without a match nothing changes.
     */
    public void replaceActivity(Post remark,long updateMilliseconds, int start, int end) {
        int position = findPosition(start, end, updateMilliseconds);
        if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
            ListItem item = null;
            if (remark.getPostType() == StreamItemType.CHANGELOG || remark.getPostType() == StreamItemType.GROUP_CONVERSATION) {
                item = new TextChatItem(remark);
            }else{
                item = new OldChatItem(remark);
                ((OldChatItem) item).getConversation().setVersion(1);
            }
            items.add(position,item);
            notifyItemInserted(position);
        }
    }

    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Both scans run from high index to low, so the highest matching index wins. With start 5, end
     * 9 and the id at index 2, the range scan misses and the full scan returns 2; no match gives
     * -1.
     */
    public int findPosition(int start, int end, long id) {
        // search the given range first, then fall back to the whole list
        int position = -1;
        for (int index = end; index >= start; index--) {
            if (items.get(index).getItemId() == id) {
                position = index;
                break;
            }
        }
        if (position == -1) {
            for (int index = (items.size() - 1); index >= 0; index--) {
                if (items.get(index).getItemId() == id) {
                    position = index;
                    break;
                }
            }
        }
        return position;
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




}
