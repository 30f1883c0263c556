// Stand-in for android.support.v4.app.y, the support library's FragmentPagerAdapter under its obfuscated
// name: each page is a support fragment added to the pager (by tag, in the given FragmentManager), detached
// when it leaves the offscreen range and attached again when it returns.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class y extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private Fragment primary;

    public y(u fragmentManager) {
        this.fragmentManager = (FragmentManager) fragmentManager;
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    /** getItem(int) */
    public Fragment a(int position) {
        return getItem(position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = Fragment.of(fragmentManager.platform.findFragmentByTag(tag));
        if (fragment != null) {
            transaction.attach(fragment.mHost);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment.host(), tag);
        }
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
        transaction.detach(((Fragment) object).mHost);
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
