// Stand-in for android.support.v4.app.FragmentManager (Android support library): manages support fragments
// through their platform hosts in a platform android.app.FragmentManager (the activity's, or a fragment's
// child manager), so adding, replacing, finding by id, the back stack and the lifecycle are the platform's.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager extends u {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(platform.findFragmentById(id));
    }

    @Override
    public FragmentTransaction a() {
        return beginTransaction();
    }

    @Override
    public Fragment a(int id) {
        return findFragmentById(id);
    }

    @Override
    public boolean b() {
        return platform.executePendingTransactions();
    }

    @Override
    public int d() {
        return platform.getBackStackEntryCount();
    }

    @Override
    public List<Fragment> e() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment f : platform.getFragments()) {
            Fragment fragment = Fragment.of(f);
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    public void a(String name, int flags) {
        platform.popBackStack(name, flags);
    }
}
