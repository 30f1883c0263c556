// Stand-in for android.support.v4.app.u, the support library's FragmentManager under its obfuscated name;
// the plain FragmentManager stand-in extends it and does the work.
package android.support.v4.app;

import java.util.List;

public abstract class u {
    /** beginTransaction() */
    public abstract FragmentTransaction a();

    /** findFragmentById(int) */
    public abstract Fragment a(int id);

    /** executePendingTransactions() */
    public abstract boolean b();

    /** getBackStackEntryCount() */
    public abstract int d();

    /** getFragments() */
    public abstract List<Fragment> e();

    /** popBackStack(String name, int flags) */
    public abstract void a(String name, int flags);
}
