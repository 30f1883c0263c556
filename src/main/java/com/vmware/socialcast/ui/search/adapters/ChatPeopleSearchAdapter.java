/*
 * Shows chat people search results as one list with a header row above each non-empty section. The
 * constructor flattens a two-element input into rows: the followed users, then the company users,
 * each preceded by its localized header string. Every display method reads rows, not the list
 * given to the base class. String rows render as headers and all other rows as users, each kind
 * with its own recycled layout and view holder.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.ui.user.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

public class ChatPeopleSearchAdapter extends ArrayAdapter<Object> {
  private final List<User2> people;
  private final List<User2> company;
  private final ArrayList<String> headers;

  protected Context context;
  /**
   * Flattened rows behind getItem, getCount and the view types; the list passed to super is not
   * used for display.
   */
  protected List<Object> rows;

  /**
   * Expects User2 lists at positions 0 and 1 of list; a list with fewer than two elements throws
   * IndexOutOfBoundsException. For 2 followed and 3 company users, rows becomes header, 2 users,
   * header, 3 users: 7 rows. An empty section adds neither a header nor users.
   */
  public ChatPeopleSearchAdapter(Context context, List<Object> list) {
    super(context, 0, list);
    this.context = context;
    people = (List<User2>) list.get(0);
    company = (List<User2>) list.get(1);
    headers = new ArrayList<>();

    rows = new ArrayList<>();
    if (people.size() > 0) {
      headers.add(context.getResources().getString(R.string.people_you_follow));
      rows.add(context.getResources().getString(R.string.people_you_follow));
      rows.addAll(people);
    }

    if (company.size() > 0) {
      headers.add(context.getResources().getString(R.string.entire_company));
      rows.add(context.getResources().getString(R.string.entire_company));
      rows.addAll(company);
    }
  }

  @Override
  public Object getItem(int position) {
    return rows.get(position);
  }

  @Override
  public int getCount() {
    return rows.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    Object obj = rows.get(position);
    // Only an exact String is a header (type 0); every other row is a user (type 1). Both values
    // stay below the count of 2 returned by getViewTypeCount.
    return (obj.getClass().equals(String.class)) ? 0 : 1;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object obj = rows.get(position);
    // The type test must match getItemViewType, so a recycled view passed in always carries the
    // holder tag for its kind.
    return (obj.getClass().equals(String.class)) ? bindHeader(position, convertView, parent) : bindUser(position, convertView, parent);
  }

  protected View bindHeader(int position, View convertView, ViewGroup parent) {
    String header = (String) rows.get(position);

    HeaderViewHolder holder;
    // A new row is inflated without a parent and keeps its holder in the tag; recycled rows reuse
    // that holder.
    if (convertView == null) {
      holder = new HeaderViewHolder();

      LayoutInflater inflater = LayoutInflater.from(getContext());
      convertView = inflater.inflate(R.layout.view_social_chat_suggestion_people_header, null);
      holder.label = (TextView) convertView.findViewById(R.id.searchPeopleHeaderLabel);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder) convertView.getTag();
    }

    holder.label.setText(header);
    return convertView;
  }

  protected View bindUser(int position, View convertView, ViewGroup parent) {
    User2 user = (User2) rows.get(position);

    UserViewHolder holder;
    if (convertView == null) {
      holder = new UserViewHolder();

      LayoutInflater inflater = LayoutInflater.from(getContext());
      convertView = inflater.inflate(R.layout.view_social_chat_search_user, null);
      holder.nameLabel = (TextView) convertView.findViewById(R.id.searchPeopleUserNameLabel);
      holder.avatar = (UserAvatarView) convertView.findViewById(R.id.searchPeopleUserAvatar);
      convertView.setTag(holder);
    } else {
      holder = (UserViewHolder) convertView.getTag();
    }

    holder.avatar.setUser(user);
    holder.nameLabel.setText(user.getName());
    // Hidden users get a dot after the name: green when read-only, grey otherwise.
    if (user.isHidden()) {
      if (user.isReadOnly()) {
        setStatusDrawable(context.getResources().getDrawable(R.drawable.green_dot_shape), holder.nameLabel);
      } else {
        setStatusDrawable(context.getResources().getDrawable(R.drawable.gray_dot_shape), holder.nameLabel);
      }
    } else {
      // Removes any dot a recycled view kept from an earlier hidden user.
      holder.nameLabel.setCompoundDrawables(null, null, null, null);
    }

    return convertView;
  }

  private void setStatusDrawable(Drawable statusDrawable, TextView view) {
    // setCompoundDrawables uses the drawable's bounds as they are, so they must be set first: 30
    // by 30 pixels, placed on the right, 10 pixels from the text.
    statusDrawable.setBounds(0, 0, 30, 30);
    view.setCompoundDrawablePadding(10);
    view.setCompoundDrawables(null, null, statusDrawable, null);

  }

  static class UserViewHolder {
    public UserAvatarView avatar;
    public TextView nameLabel;
  }

  static class HeaderViewHolder {
    public TextView label;
  }
}
