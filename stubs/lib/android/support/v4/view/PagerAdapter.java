// Stand-in for the support library's PagerAdapter (android.support.v4.view): supplies a ViewPager's pages.
// Count and title have a plain and an obfuscated name (b() = getCount, c(int) = getPageTitle,
// a(Object) = getItemPosition); subclasses override either.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public int getCount() {
        return b();
    }

    /** getCount() */
    public int b() {
        return getCount();
    }

    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    /** getPageTitle(int) */
    public CharSequence c(int position) {
        return null;
    }

    /** getItemPosition(Object): POSITION_UNCHANGED (-1) or POSITION_NONE (-2) */
    public int a(Object object) {
        return -1;
    }

    public abstract void startUpdate(ViewGroup container);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    /** Tells the adapter which page is the current one. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public abstract boolean isViewFromObject(View view, Object object);
}
