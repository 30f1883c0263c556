/*
 * Serves a fixed list of pages by index. The given fragments are copied at construction, so later
 * changes to the caller's list do not reach this adapter.
 */
package com.vmware.socialcast.ui.thanks.supportClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aa;

import java.util.ArrayList;
import java.util.List;

public class ThanksFragmentAdapter extends aa {

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public ThanksFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments.addAll(fragments);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * Answers -2 for every object, whatever page it is.
     */
    @Override
    public int a(Object object)
    {
        // POSITION_NONE
        return -2;
    }

}
