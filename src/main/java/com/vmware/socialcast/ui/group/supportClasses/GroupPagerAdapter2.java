/*
 * Serves a fixed list of group fragments by position: the constructor copies the given fragments
 * into a private list, one method reports its size and another returns the fragment at a position.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.u;
import android.support.v4.app.y;

import com.vmware.socialcast.ui.group.members.BaseGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupPagerAdapter2 extends y {

  private final List<BaseGroupFragment> fragments = new ArrayList<BaseGroupFragment>();

  public GroupPagerAdapter2(u fm, List<BaseGroupFragment> fragmentList) {
    super(fm);
    // Copying the references means later changes to the caller's list do not change what is
    // served.
    fragments.addAll(fragmentList);
  }

  @Override
  public int b() {
    return fragments.size();
  }

  @Override
  public Fragment a(int position) {
    // A position outside 0 to size minus one throws IndexOutOfBoundsException.
    return fragments.get(position);
  }

  @Override
  public CharSequence c(int position) {
    // Null for every position.
    return null;
  }

}
