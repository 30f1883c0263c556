// Stand-in for android.support.v4.app.aa, the support library's FragmentStatePagerAdapter under its
// obfuscated name: each page is a support fragment added to the pager in the given FragmentManager and
// removed when it leaves the offscreen range.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class aa extends FragmentPages {
    private final List<Fragment> fragments = new ArrayList<>();

    public aa(u fragmentManager) {
        super(fragmentManager);
    }

    /** getItem(int) */
    public abstract Fragment a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = a(position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        transaction().add(container.getId(), fragment.host());
        hideMenuUnlessPrimary(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        transaction().remove(((Fragment) object).mHost);
    }
}
