/*
 * Feeds a list of User objects into list rows, each showing the member's avatar, name and an admin
 * badge. A row is built from the renderer_group_member layout once and then reused through a
 * ViewHolder stored as the view's tag. The admin badge depends on a list of user ids that is set
 * separately through setAdmins and read on every getView call.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.ui.user.UserAvatarView;

import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter {
  protected Context context;
  protected List<User> members;
  protected List<String> admins;

  /**
   * Must be called before any row is drawn, because getView calls contains on this list without a
   * null check.
   */
  public void setAdmins(List<String> admins) {
    this.admins = admins;
  }

  public GroupMemberAdapter(Context context, List<User> members) {
    super(context, 0, members);

    this.context = context;
    this.members = members;

  }

  @Override
  public Object getItem(int position) {
    return getMember(position);
  }

  public User getMember(int position) {
    User member = members.get(position - 1);
    return member;
  }

  @Override
  public int getCount() {
    return members.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    User member = members.get(position);

    ViewHolder holder;

    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.renderer_group_member, null);
      holder.nameLabel = (TextView) convertView.findViewById(R.id.groupMemberNameLabel);
      holder.adminLabel = (TextView) convertView.findViewById(R.id.groupMemberAdminLabel);
      holder.avatar = (UserAvatarView) convertView.findViewById(R.id.groupMemberUserAvatar);
      // Storing the holder as the tag lets a recycled row skip the findViewById lookups the next
      // time it is drawn.
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.avatar.setUser(member);
    holder.nameLabel.setText(member.getName());

    if (member.getId() != null && admins.contains(member.getId())) {
      holder.adminLabel.setVisibility(View.VISIBLE);
    } else {
      // Setting GONE here is needed because a reused row may still show the badge of the member it
      // showed before.
      holder.adminLabel.setVisibility(View.GONE);
    }

    return convertView;
  }

  static class ViewHolder {
    public UserAvatarView avatar;
    public TextView nameLabel;
    public TextView adminLabel;
  }
}
