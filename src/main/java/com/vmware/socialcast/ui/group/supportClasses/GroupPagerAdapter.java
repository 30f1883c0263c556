/*
 * Supplies a fixed, ordered set of fragments by position. The list is copied at construction, so
 * later changes to the caller's list are not seen. Each page title is read from the fragment's
 * arguments under UI_GROUP_CREATION_FRAGMENT_TITLE, so every fragment needs arguments that contain
 * that key.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.y;

import com.vmware.socialcast.ui.group.members.BaseGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupPagerAdapter extends y {

    private final List<BaseGroupFragment> fragments = new ArrayList<BaseGroupFragment>();

    public GroupPagerAdapter(FragmentManager fragmentManager, List<BaseGroupFragment> fragments) {
        super(fragmentManager);
        this.fragments.addAll(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getArguments().getString("UI_GROUP_CREATION_FRAGMENT_TITLE");
    }
}
