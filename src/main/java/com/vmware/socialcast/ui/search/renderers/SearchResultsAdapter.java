/*
 * Feeds the search RecyclerView from a flat ListItem list: wrapped results plus, while more pages
 * may exist, a single trailing LoadMoreItem. setQuery clears the list for a new search.
 * appendResults removes the trailing loader, appends the wrapped results, adds the loader again
 * unless endReached is set, and notifies one inserted range. Each item's view type is a layout
 * resource id, and createItemViewHolder inflates that layout and picks the matching holder class.
 */
package com.vmware.socialcast.ui.search.renderers;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.list.LoadMoreItem;
import com.vmware.socialcast.ui.common.list.LoadingViewHolder;
import com.vmware.socialcast.ui.search.messages.MessageSearchItem;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private final LayoutInflater inflater;

    private List<ListItem> items;
    private String query;
    /**
     * This must be set before appendResults is called with the last page, otherwise a loader is
     * added again after it.
     */
    private boolean endReached;

    public SearchResultsAdapter(final Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<ListItem>();
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Changing the query drops all rows, including the loader, and refreshes the whole list.
     */
    public void setQuery(final String query) {
        this.query = query;
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public void appendResults(List<FeedItem> results) {
        removeLoadMore();
        // Example: 19 results plus the loader make 20 items. removeLoadMore leaves 19, so new
        // items start at 19. Ten results plus the loader give 11, which notifies positions 19 to
        // 29.
        int firstNewItemPos = items.size();
        int newItemsCount = 0;
        for (int i = 0; i < results.size(); i++) {
            FeedItem object = results.get(i);
            MessageSearchItem searchItem = new MessageSearchItem(object);
            items.add(searchItem);
            newItemsCount++;
        }
        // The loader is counted in newItemsCount so it is covered by the same insert notification.
        if(!endReached) {
            addLoadMore();
            newItemsCount ++;
        }
        notifyItemRangeInserted(firstNewItemPos, newItemsCount);

        Logger.debug("MessageSearch", "numberOfMessages" + items.size());
    }

    /**
     * viewType is the layout id from getItemViewType, and it is inflated directly as the row
     * layout.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder result = null;
        View view;
        switch (viewType) {
            case R.layout.messages_row_layout:
                view = inflater.inflate(viewType, parent, false);
                result = new SearchResultViewHolder(activity, view);
                break;
            case R.layout.load_more_data_progress_bar:
                view = inflater.inflate(viewType, parent, false);
                result = new LoadingViewHolder(view);
                break;
        }

        return result;
    }

    /**
     * The current query is pushed into result holders just before binding, so a reused holder
     * highlights the latest search. Loading holders are bound unchanged.
     */
    public void bindItem(BaseViewHolder viewHolder, int position) {
        ListItem listItem = items.get(position);

        if (viewHolder instanceof SearchResultViewHolder) {
            ((SearchResultViewHolder) viewHolder).setQuery(query);
        }

        viewHolder.bind(listItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((BaseViewHolder) holder, pos);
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
     * Only a trailing LoadMoreItem is removed. An empty list or a result row in last place is left
     * as is.
     */
    public void removeLoadMore() {
        int lastIdx = items.size() - 1;
        if(lastIdx >= 0) {
            ListItem listItem = items.get(lastIdx);
            if (listItem instanceof LoadMoreItem) {
                items.remove(lastIdx);
                notifyItemRemoved(lastIdx);
            }
        }
    }

    /**
     * No observers are notified here; appendResults includes this item in its inserted range.
     */
    public void addLoadMore() {
        items.add(new LoadMoreItem(null));
    }

}
