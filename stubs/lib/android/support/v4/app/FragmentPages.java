// Part of the stand-ins for the support library's two fragment pager adapters (y and aa, under their obfuscated names):
// what both do alike. Pages are support fragments added to the pager's container in one platform transaction an update.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class FragmentPages extends PagerAdapter {
    final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private Fragment primary;

    FragmentPages(u fragmentManager) {
        this.fragmentManager = (FragmentManager) fragmentManager;
    }

    /** The transaction of this update, begun at its first change. */
    android.app.FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        return transaction;
    }

    /** As the support library does: only the current page's fragment shows its options menu. */
    void hideMenuUnlessPrimary(Fragment fragment) {
        if (fragment != primary) fragment.mHost.setMenuVisibility(false);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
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
