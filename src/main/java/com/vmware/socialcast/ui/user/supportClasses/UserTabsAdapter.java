/*
 * Backs a set of profile tabs with a fixed list of BaseProfileFragment instances. The list is
 * copied at construction, so later changes to the caller's list have no effect.
 */
package com.vmware.socialcast.ui.user.supportClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.y;

import com.vmware.socialcast.ui.user.profile.BaseProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class UserTabsAdapter extends y {
    private final List<BaseProfileFragment> fragments = new ArrayList<>();

    public UserTabsAdapter(FragmentManager fm, List<BaseProfileFragment> fragments) {
        super(fm);
        this.fragments.addAll(fragments);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence c(int position) {
        // For each position, c returns that fragment's getUserId value; b returns the fragment
        // count and a returns the fragment itself.
        return fragments.get(position).getUserId();
    }
}
