// Stand-in for android.support.v4.app.aa, the support library's FragmentStatePagerAdapter under its
// obfuscated name: each page is a support fragment added to the pager in the given FragmentManager and
// removed when it leaves the offscreen range.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class aa extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();
    private android.app.FragmentTransaction transaction;
    private Fragment primary;

    public aa(u fragmentManager) {
        this.fragmentManager = (FragmentManager) fragmentManager;
    }

    /** getItem(int) */
    public abstract Fragment a(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        Fragment fragment = a(position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment.host());
        // As the support library does: only the current page's fragment shows its options menu.
        if (fragment != primary) fragment.mHost.setMenuVisibility(false);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == primary) return;
        if (primary != null) primary.mHost.setMenuVisibility(false);
        fragment.mHost.setMenuVisibility(true);
        primary = fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        transaction.remove(((Fragment) object).mHost);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
