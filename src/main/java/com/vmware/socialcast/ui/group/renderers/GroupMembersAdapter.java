/*
 * Feeds a RecyclerView with group rows built from Message objects. Rows are appended in batches,
 * with an optional trailing load-more row that renders as a progress footer. Each row's layout
 * resource id doubles as its view type, so getItemViewType and createRenderer must agree on the
 * same ids. The items list is the single source for count, type, id and binding, and each mutating
 * method pairs its list change with a matching notify call so the view stays in step. The attached
 * RecyclerView is cached only so showLoadingFooter can reach the footer holder.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.ui.group.list.GroupMemberItem;
import com.vmware.socialcast.ui.group.list.LoadMoreMemberItem;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends RecyclerView.Adapter {

    /**
     * Member rows in display order; addItems keeps the load-more row as the last entry, which
     * removeLoadMoreRow relies on because it checks only the final position.
     */
    private List<GroupMemberItem> items;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; showLoadingFooter dereferences it, so
     * that method may only be called while the adapter is attached.
     */
    private RecyclerView recyclerView;
    private final LayoutInflater inflater;

    public GroupMembersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<GroupMemberItem>();
    }

    public List<GroupMemberItem> getItems() {
        return items;
    }

    /**
     * Appends a batch, skipping rows the list already contains by equals, then re-adds the
     * load-more row when the batch had 20 or more entries. Duplicates still count toward the 20,
     * so a batch of 20 already-known messages gets a footer again. Example: 10 rows plus a footer;
     * the old footer is removed (notified separately), startPosition becomes 10, 20 new messages
     * give 30 rows plus a fresh footer, and 21 rows are notified from position 10.
     */
    public void addItems(List<Message> addItems) {
        int rangeInserted = 0;

        // Remove load more row if needed
        removeLoadMoreRow();
        // Read after the footer is removed so the inserted range starts where the old footer sat.
        int startPosition = items.size();

        for (int i = 0; i < addItems.size(); i++) {
            Message user = addItems.get(i);
            GroupMemberItem item = new GroupMemberItem(user);
            if (!items.contains(item)) {
                items.add(item);
                rangeInserted++;
            }
        }

        // Add load more data item if not end of items
        if (addItems.size() > 0) {
            if (addItems.size() >= 20) {
                addLoadMoreRow();
                rangeInserted++;
            }
        }

        notifyItemRangeInserted(startPosition, rangeInserted);
    }

    // Create renderer based on viewType
    public GroupActionHolder createRenderer(ViewGroup parent, int viewType) {
        // Maps a view type, which is a layout id, to its holder; an unknown type falls through and
        // returns null.
        GroupActionHolder returnViewHolder = null;
        switch (viewType) {
            case R.layout.group_existing_row_layout:
                final View existingGroupView = inflater.inflate(viewType, parent, false);
                returnViewHolder = new GroupActionViewHolder(existingGroupView, this);
                break;
            case R.layout.load_more_data_progress_bar:
                final View view = inflater.inflate(viewType, parent, false);
                returnViewHolder = new GroupProgressViewHolder(view);
                break;
            default:
                break;
        }
        return returnViewHolder;
    }

    // Bind data to a renderer
    public void bindRenderer(GroupActionHolder holder, int position) {
        // Hands the item at this position to the holder's own bindItem, so each holder type
        // decides which fields it uses.
        holder.bindItem(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRenderer(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built in createRenderer is a GroupActionHolder, so this cast matches what
        // onCreateViewHolder produced.
        bindRenderer((GroupActionHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's layout resource id, the same values createRenderer switches
        // on.
        return items.get(position).getLayoutRes();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    /**
     * Keep a reference to the RecyclerView this adapter is attached to
     */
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
     * Scans for the first row whose message id matches and sets its hidden flag from deleted and
     * its deleted flag from userLeftGroup. It then resets the item state to 0 and redraws only
     * that row; with no match nothing changes.
     */
    public void updateVisibility(String messageId, boolean deleted, boolean userLeftGroup) {
        for (int i = 0; i < items.size(); i++) {
            GroupMemberItem item = items.get(i);
            Message group = item.getUser();
            if (group.getId().equals(messageId)) {
                // update group visibility
                group.setHidden(deleted);
                group.setDeleted(userLeftGroup);
                item.setState(0);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same lookup as updateVisibility, but it writes the favorite flag and sets the archived flag
     * from usedFavoriteNewGroup before resetting the state and redrawing the row.
     */
    public void updateFavorite(String messageId, boolean isFavorited,
            boolean usedFavoriteNewGroup) {
        for (int i = 0; i < items.size(); i++) {
            GroupMemberItem item = items.get(i);
            Message group = item.getUser();
            if (group.getId().equals(messageId)) {
                // update group favorite state
                group.setFavorite(isFavorited);
                group.setArchived(usedFavoriteNewGroup);
                item.setState(0);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Resets only the matching item's state to 0 and redraws it, leaving the message fields
     * untouched.
     */
    public void resetState(String messageId) {
        for (int i = 0; i < items.size(); i++) {
            GroupMemberItem item = items.get(i);
            Message group = item.getUser();
            if (group.getId().equals(messageId)) {
                item.setState(0);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Appends without notifying; the caller must report the insertion, as addItems does by
     * counting it in its range.
     */
    public void addLoadMoreRow() {
        items.add(new LoadMoreMemberItem(null));
    }

    /**
     * Only the last row is examined, and an empty list returns at once; when a footer is found its
     * removal is notified here.
     */
    public void removeLoadMoreRow() {
        int position = items.size() - 1;
        if (position < 0) {
            return;
        }

        GroupMemberItem item = items.get(position);
        if (item instanceof LoadMoreMemberItem) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Looks up the holder at the last position. The lookup yields null when that row is not
     * currently laid out, and then nothing happens. When the last row is a progress footer, its
     * bar and status text are forced visible.
     */
    public void showLoadingFooter() {
        GroupActionHolder footer = (GroupActionHolder) recyclerView
                .findViewHolderForAdapterPosition(items.size() - 1);
        if (footer != null) {
            if (footer instanceof GroupProgressViewHolder) {
                View footerView = footer.itemView;
                ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                TextView statusMessage = (TextView) footerView.findViewById(R.id.status_message);
                statusMessage.setVisibility(View.VISIBLE);
            }
        }
    }
}
