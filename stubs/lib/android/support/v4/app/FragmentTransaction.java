// Stand-in for android.support.v4.app.FragmentTransaction (Android support library): each operation is
// made on the support fragments' platform hosts in a platform android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction extends ab {
    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment.host());
        return this;
    }

    public int commit() {
        return platform.commit();
    }

    @Override
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment);
    }

    @Override
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        platform.replace(containerViewId, fragment.host());
        return this;
    }

    @Override
    public FragmentTransaction a(Fragment fragment) {
        platform.remove(fragment.host());
        return this;
    }

    @Override
    public FragmentTransaction b(Fragment fragment) {
        platform.hide(fragment.host());
        return this;
    }

    @Override
    public FragmentTransaction c(Fragment fragment) {
        platform.show(fragment.host());
        return this;
    }

    @Override
    public FragmentTransaction a(String name) {
        platform.addToBackStack(name);
        return this;
    }

    @Override
    public int b() {
        return commit();
    }

    @Override
    public int c() {
        return platform.commitAllowingStateLoss();
    }
}
