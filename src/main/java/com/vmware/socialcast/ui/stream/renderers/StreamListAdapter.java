/*
 * Adapts a growing list of ListItem rows to a RecyclerView. setItems wraps each Reaction in a
 * StreamItem and appends it. RecyclerView then calls getItemViewType, onCreateViewHolder and
 * onBindViewHolder, which hand off to createItemViewHolder and bindItem. Each row's view type is
 * also the layout resource inflated for it, and every holder is a StreamViewHolder that receives
 * this adapter and the click listener.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.stream.items2.StreamItem;
import com.vmware.socialcast.ui.stream.items2.StreamViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StreamListAdapter extends RecyclerView.Adapter {

    private final ItemClickListener listener;

    public interface ItemClickListener {
        public void onItemClick(ListItem item);
    }

    private List<ListItem> items;
    private final LayoutInflater inflater;

    public StreamListAdapter(Context context, ItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ListItem>();
        this.listener = listener;
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Appends rather than replaces, so rows already in the list stay: passing two Reactions to an
     * adapter that holds three yields five rows. A single notifyDataSetChanged then redraws them
     * all.
     */
    public void setItems(List<Reaction> messages) {
        for (int i = 0; i < messages.size(); i++) {
            Reaction message = messages.get(i);
            StreamItem item = new StreamItem(message);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType goes straight to inflate, so StreamItem.getViewType
        // must return a layout resource id.
        View view = inflater.inflate(viewType, parent, false);
        return new StreamViewHolder(view, this, listener);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder having come from createItemViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

}
