/*
 * RecyclerView adapter over a flat list of ListItem rows: message rows wrapped from FeedItem
 * objects, plus an optional loading row at the end. Each row's getViewType is a layout resource
 * id, which createHolder inflates and maps to a MessageViewHolder or a PlainMessageViewHolder, and
 * bindViewHolder then fills that holder. The adapter keeps the RecyclerView it is attached to for
 * replaceMessages. The public loadingMore flag holds back the refresh that setMessages would
 * otherwise send.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.stream.items2.LoadMoreItem;

import java.util.ArrayList;
import java.util.List;

public class StreamAdapter2 extends RecyclerView.Adapter {

  final Activity activity;
  private LayoutInflater inflater;
  public boolean loadingMore = false;
  private RecyclerView recyclerView;

  public ArrayList<ListItem> items;
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    bindViewHolder((StreamMessageViewHolder)holder, position);
  }


  public StreamAdapter2(Activity activity) {
    super();
    this.activity = activity;
    this.items = new ArrayList<ListItem>();
    inflater = LayoutInflater.from(activity);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public StreamMessageViewHolder createHolder(ViewGroup parent, int viewType) {

    StreamMessageViewHolder holder = null;
    // The view type is both the case label and the layout to inflate; any other type leaves the
    // holder null.
    switch (viewType) {
      case R.layout.renderer_stream_message: {
        View v = inflater.inflate(viewType, parent, false);
        holder = new MessageViewHolder(activity, v);
        break;
      }

      case R.layout.load_more_data_progress_bar: {
        View v = inflater.inflate(viewType, parent, false);
        holder = new PlainMessageViewHolder(activity, v);
        break;
      }
      default:
        break;
    }
    return holder;
  }

  @Override
  public int getItemViewType(int i) {

    return items.get(i).getViewType();
  }

  public void addLoadingItem() {
    // The LoadMoreItem always goes last, and d receives its index, the new size minus one.
    items.add(items.size(), new LoadMoreItem());
    d(items.size() - 1);
  }

  public void bindViewHolder(StreamMessageViewHolder holder, int position) {
    if (holder instanceof PlainMessageViewHolder) {
      View itemView = ((PlainMessageViewHolder) holder).itemView;
      itemView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
      itemView.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
    } else {
      holder.bind(items.get(position));
    }
  }

  public void removeLoadingItem() {
    // Only a trailing LoadMoreItem is removed, so with no loading row in place nothing changes;
    // after removal the size equals the old last index, which is what e receives.
    if (items.size() > 0
        && items.get(items.size() - 1) instanceof LoadMoreItem) {
      items.remove(items.size() - 1);
      e(items.size());
    }
  }

  public void setMessages(final List<FeedItem> messages) {
    items.clear();
    for (FeedItem feedItem : messages) {
      final MessageItem msgItem = new MessageItem(feedItem);
      items.add(msgItem);
    }

    // While loadingMore is true the rows are swapped without any notify call.
    if (!loadingMore) {
      this.notifyDataSetChanged();
    }

  }
  public void replaceMessages(final List<FeedItem> messages){
    this.setMessages(messages);
    // recyclerView is set only between attach and detach, so this needs the adapter to be
    // attached.
    recyclerView.a(0);
    this.notifyDataSetChanged();
  }

  @Override
  public long getItemId(int i) {
    return items.get(i).getItemId();
  }

  @Override
  public void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;

  }

  @Override
  public void onDetachedFromRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    this.recyclerView = null;
  }

  public List<FeedItem> getMessages(){
    List<FeedItem> list = new ArrayList<FeedItem>();
    for (ListItem item: items){
      // Only MessageItem rows contribute, so the loading row is skipped and message order is kept.
      if (item != null && item instanceof MessageItem ){
        list.add(((MessageItem)item).getMessage());
      }
    }
    return list;
  }

}
