/*
 * Backs a RecyclerView of group members found by a search, one row per User wrapped in a
 * SearchMemberItem. Each item's layout resource serves as its view type. createRenderer inflates a
 * row only for the member layout it knows, and binding passes the item to the holder's
 * bindGroupSearch. addItems appends results and refreshes the list.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.group.list.SearchMemberItem;
import com.vmware.socialcast.ui.group.members.SearchMembersFragment;
import com.vmware.socialcast.ui.group.renderers.SearchItemHolder;
import com.vmware.socialcast.ui.group.renderers.UserViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends RecyclerView.Adapter {
  private final LayoutInflater inflater;
  private SearchMembersFragment listener;
  private List<SearchMemberItem> items;

  @Override
  public int getItemViewType(int position) {
    // The value returned here is the viewType that createRenderer switches on.
    return items.get(position).getLayoutRes();
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getItemId();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createRenderer(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindRenderer((SearchItemHolder) viewHolder, i);
  }

  public GroupMembersAdapter(Context context, SearchMembersFragment listener) {
    this.inflater = LayoutInflater.from(context);
    this.listener = listener;
    this.items = new ArrayList();
  }

  public SearchItemHolder createRenderer(ViewGroup parent, int viewType) {
    SearchItemHolder holder = null;

    // Only the member row layout gets a holder; any other view type returns null.
    switch (viewType) {
      case R.layout.view_search_group_members: {
        View view = inflater.inflate(viewType, parent, false);
        // The holder receives the fragment listener and this adapter along with the row view.
        holder = new UserViewHolder(view, listener, this);
        break;
      }
      default:
        break;
    }
    return holder;
  }

  public void bindRenderer(SearchItemHolder holder, int position) {
    holder.bindGroupSearch(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<SearchMemberItem> getItems() {
    return items;
  }

  public void addItems(List<User> results) {
    // Null or empty results are ignored and no change is signalled. Otherwise the new rows go
    // after the existing ones, so repeated calls add up.
    boolean append = (results != null && results.size() > 0);
    if (append) {
      appendItems(results);
      notifyDataSetChanged();
    }
  }

  private void appendItems(List<User> results) {
    for (int i = 0; i < results.size(); i++) {
      User tinyActivity = results.get(i);
      SearchMemberItem itemWrapper = new SearchMemberItem(tinyActivity);
      items.add(itemWrapper);
    }
  }
}
