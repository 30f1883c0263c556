/*
 * Shows people search results as one list, split into a followed section and an entire-company
 * section. The constructor flattens a two-element input into rows: for each non-empty section, a
 * header string, its users and a separator marker. Every display method reads rows instead of the
 * list given to the base class. A row's class picks how it is drawn: strings become headers,
 * Integer markers blank spacers, and anything else a user with avatar and name.
 */
package com.vmware.socialcast.ui.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.ArrayList;
import java.util.List;

public class PeopleSearchAdapter extends ArrayAdapter<Object> {
  private final List<User2> people;
  private final List<User2> company;
  private final ArrayList<String> headers;

  /**
   * Only the marker's class is checked when rendering, never its value.
   */
  private static final Integer SEPARATOR = -1;

  protected Context context;
  protected List<Object> rows;

  /**
   * Expects User2 lists at positions 0 and 1 of list; fewer than two elements throws
   * IndexOutOfBoundsException. For example, 2 followed and 0 company users give "People you
   * follow", user, user, SEPARATOR: four rows. An empty section adds nothing, separator included.
   */
  public PeopleSearchAdapter(Context context, List<Object> list) {
    super(context, 0, list);
    this.context = context;
    people = (List<User2>) list.get(0);
    company = (List<User2>) list.get(1);
    headers = new ArrayList<String>();

    rows = new ArrayList<Object>();
    if (people.size() > 0) {
      headers.add("People you follow");
      rows.add("People you follow");
      rows.addAll(people);
      rows.add(SEPARATOR);
    }

    if (company.size() > 0) {
      headers.add("Entire company");
      rows.add("Entire company");
      rows.addAll(company);
      rows.add(SEPARATOR);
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
    // Header is 0, separator 1 and user 2, matching the three types declared below.
    return (obj.getClass().equals(String.class)) ? 0 : (obj.getClass().equals(Integer.class)) ? 1 : 2;
  }

  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object obj = rows.get(position);
    // Uses the same class tests as getItemViewType, so a recycled view is only handed to the
    // binder of its own kind.
    return (obj.getClass().equals(String.class)) ? bindHeader(position, convertView, parent) : (obj.getClass().equals(Integer.class)) ? createSeparatorView(position, convertView, parent) : bindUser(position, convertView, parent);
  }

  private View createSeparatorView(int position, View convertView, ViewGroup parent) {
    // A new spacer is built on every call and convertView is ignored. Its height is 6 dp converted
    // to pixels, and its width fills the list.
    View view = new View(context);
    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context, 6.0f)));
    return view;
  }

  protected View bindHeader(int position, View convertView, ViewGroup parent) {
    String header = (String) rows.get(position);

    HeaderViewHolder holder;
    if (convertView == null) {
      holder = new HeaderViewHolder();

      LayoutInflater inflater = LayoutInflater.from(getContext());
      // Inflated without a parent; a recycled header view reuses the holder kept in its tag.
      convertView = inflater.inflate(R.layout.view_search_people_header, null);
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
      convertView = inflater.inflate(R.layout.view_search_user, null);
      holder.nameLabel = (TextView) convertView.findViewById(R.id.searchPeopleUserNameLabel);
      holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.user_avatar_frame);
      convertView.setTag(holder);
    } else {
      holder = (UserViewHolder) convertView.getTag();
    }

    // Avatar and name are set on every bind, so a recycled row shows the current user.
    AvatarBadgeBinder.bindUserAvatar(getContext(), holder.avatarFrame, user);
    holder.nameLabel.setText(user.getName());
    return convertView;
  }

  static class UserViewHolder {
    public FrameLayout avatarFrame;
    public TextView nameLabel;
  }

  static class HeaderViewHolder {
    public TextView label;
  }
}
