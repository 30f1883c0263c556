/*
 * Backs a RecyclerView list of users that grows page by page, with a load-more row kept after the
 * users. appendUsers removes any trailing load-more row, adds one UserItem per user, then adds a
 * new row unless setLastPage(true) was called earlier, so setLastPage must come before the final
 * page is appended. Each item's getViewType is a layout id, and buildViewHolder maps it to a
 * holder; UserViewHolder2 reads back through getItems to resolve taps. The RecyclerView is held
 * only between attach and detach, so showLoadingIndicator needs the adapter to be attached.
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
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.list.LoadMoreItem;
import com.vmware.socialcast.ui.common.list.LoadingViewHolder;
import com.vmware.socialcast.ui.group.list.UserItem;
import com.vmware.socialcast.ui.group.members.LikingUsersFragment;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Mixes UserItem and LoadMoreItem entries; when it is filled only through appendUsers it holds
     * at most one LoadMoreItem, and always at the end.
     */
    private List<ListItem> items;
    /**
     * Starts false, so every append adds a load-more row until setLastPage(true) is called.
     */
    private boolean isLastPage;
    private RecyclerView recyclerView;

    public UserListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<ListItem>();
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes what the
     * adapter reports.
     */
    public List<ListItem> getItems() {
        return items;
    }

    /**
     * With 19 users plus the load-more row and 10 new users on a page that is not the last,
     * previousSize is 19 and count is 11 (10 users plus the new load-more row).
     */
    public void appendUsers(List<User> users) {
        // Removing the old row first keeps the new users ahead of it and prevents two load-more
        // rows.
        removeLoadMoreItem();
        // Taken after the removal, so the inserted range starts where the old load-more row used
        // to be.
        int previousSize = items.size();
        int count = 0;

        for (int i = 0; i < users.size(); i++) {
            final User user = users.get(i);
            final UserItem userItem = new UserItem(user);
            items.add(userItem);
            count++;
        }

        if (!isLastPage) {
            // the load-more item always goes last
            addLoadMoreItem();
            count++;
        }

        c(previousSize, count);
    }

    public void addLoadMoreItem() {
        // Adds unconditionally; it checks neither isLastPage nor whether a load-more row is
        // already present.
        this.items.add(new LoadMoreItem(null));
    }

    public void showLoadingIndicator() {
        BaseViewHolder holder = (BaseViewHolder) recyclerView.d(items.size() - 1);
        // Acts only when the last row's holder is non-null and is a LoadingViewHolder; otherwise
        // the call does nothing.
        if (holder != null && holder instanceof LoadingViewHolder) {
            View layout = holder.itemView;
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            TextView textView = (TextView) layout.findViewById(R.id.status_message);

            // Both views are made visible here, and no method in this adapter hides them again.
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
        Logger.debug(LikingUsersFragment.TAG, "isLastPage? " + isLastPage);
    }

    public void removeLoadMoreItem() {
        // On an empty list this is -1, and the guard below skips the removal.
        int lastItemIndex = items.size() - 1;

        if (lastItemIndex >= 0) {
            ListItem listItem = items.get(lastItemIndex);
            // Only a LoadMoreItem in the last slot is removed; any earlier one stays in the list.
            if (listItem instanceof LoadMoreItem) {
                items.remove(lastItemIndex);
                e(lastItemIndex);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder viewHolder;
        View view;
        // The view type is itself the layout resource id, so the same value picks the holder and
        // the layout to inflate.
        switch (viewType) {
            case R.layout.load_more_data_progress_bar:
                view = inflater.inflate(viewType, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            case R.layout.users_row_layout:
                view = inflater.inflate(viewType, parent, false);
                viewHolder = new UserViewHolder2(view, this);
                break;
            default:
                // Any other view type produces a null holder.
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        ListItem listItem = items.get(position);
        holder.bind(listItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that showLoadingIndicator can reach the list; it is cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
