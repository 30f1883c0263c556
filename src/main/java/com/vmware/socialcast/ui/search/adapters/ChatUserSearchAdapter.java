/*
 * Feeds a RecyclerView of selectable users grouped under section headers. setResults turns the
 * followed and company lists into item objects. Each item reports its layout resource as its view
 * type, and createRenderer switches on that resource to inflate the row and pick its holder.
 * Binding hands each item to its holder's bindFooter. Selectable user holders also receive the
 * fragment listener and this adapter.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.group.list.IdGenerator;
import com.vmware.socialcast.ui.group.list.SelectableUserItem;
import com.vmware.socialcast.ui.group.list.SuggestionHeaderItem;
import com.vmware.socialcast.ui.group.members.AddMembersFragment;
import com.vmware.socialcast.ui.group.renderers.SearchHeaderHolder;
import com.vmware.socialcast.ui.group.renderers.SearchPeopleHeaderViewHolder;
import com.vmware.socialcast.ui.group.renderers.SelectableUserViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatUserSearchAdapter extends RecyclerView.Adapter {
  private Context context;
  private final LayoutInflater inflater;
  /**
   * Holds the RecyclerView only while attached; null otherwise.
   */
  private RecyclerView recyclerView;
  /**
   * Supplies the ids of header items; user items provide their own ids.
   */
  private IdGenerator labelProvider;
  private AddMembersFragment listener;
  private List<AbstractSearchItem> items;

  @Override
  public int getItemViewType(int position) {
    // The layout resource doubles as the view type, so this same value reaches createRenderer as
    // viewType.
    return items.get(position).getLayoutRes();
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getItemId();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recycler) {
    super.onAttachedToRecyclerView(recycler);
    recyclerView = recycler;
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recycler) {
    super.onDetachedFromRecyclerView(recycler);
    recyclerView = null;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createRenderer(viewGroup, i);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    // The cast holds because both holder types made in createRenderer are stored as
    // SearchHeaderHolder.
    bindRenderer((SearchHeaderHolder) viewHolder, i);
  }

  public ChatUserSearchAdapter(Context context, AddMembersFragment listener) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.labelProvider = new IdGenerator();
    this.listener = listener;
    this.items = new ArrayList();
  }

  public SearchHeaderHolder createRenderer(ViewGroup parent, int viewType) {
    SearchHeaderHolder holder = null;

    // Any view type other than these two layouts leaves holder null.
    switch (viewType) {
      case R.layout.view_social_chat_select_users: {
        View view = inflater.inflate(viewType, parent, false);
        holder = new SelectableUserViewHolder(view, listener, this);
        break;
      }
      case R.layout.view_social_chat_suggestion_people_header: {
        View view = inflater.inflate(viewType, parent, false);
        holder = new SearchPeopleHeaderViewHolder(view);
        break;
      }
    }
    return holder;
  }

  public void bindRenderer(SearchHeaderHolder holder, int position) {
    holder.bindFooter(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Returns the live list, so changes made through it change what the adapter shows.
   */
  public List<AbstractSearchItem> getItems() {
    return items;
  }

  /**
   * Items are appended, never cleared, so a second call adds its sections after the earlier ones.
   * A null or empty list adds nothing for its section, and the adapter is notified either way. For
   * example, 2 followed and 0 company users add one header and 2 user rows.
   */
  public void setResults(List<User> people, List<User> company) {
    if (people != null && people.size() > 0) {
      addHeaderRow(context.getResources().getString(R.string.people_you_follow));
      addUserRows(people);
    }

    if (company != null && company.size() > 0) {
      addHeaderRow(context.getResources().getString(R.string.entire_company));
      addUserRows(company);
    }

    notifyDataSetChanged();
  }

  private void addUserRows(List<User> results) {
    for (int i = 0; i < results.size(); i++) {
      User tinyActivity = results.get(i);
      SelectableUserItem suggestionUserItem = new SelectableUserItem(tinyActivity);
      items.add(suggestionUserItem);
    }
  }

  private void addHeaderRow(String headerTitle) {
    // Each header takes the next id from the generator, keeping header ids apart from each other.
    SuggestionHeaderItem headerItem = new SuggestionHeaderItem(labelProvider.nextId(), headerTitle);
    items.add(headerItem);
  }
}
