// Stand-in for android.support.v4.app.y, the support library's FragmentPagerAdapter under its obfuscated
// name: each page is a support fragment added to the pager (by tag, in the given FragmentManager), detached
// when it leaves the offscreen range and attached again when it returns.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class y extends FragmentPages {

    public y(u fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    /** getItem(int) */
    public Fragment a(int position) {
        return getItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = Fragment.of(fragmentManager.platform.findFragmentByTag(tag));
        if (fragment != null) {
            transaction().attach(fragment.mHost);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment.host(), tag);
        }
        hideMenuUnlessPrimary(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach(((Fragment) object).mHost);
    }
}
