// Stand-in for android.support.v4.app.ab, the support library's FragmentTransaction under its obfuscated
// name; the plain FragmentTransaction stand-in extends it and does the work.
package android.support.v4.app;

public abstract class ab {
    /** add(int containerViewId, Fragment) */
    public abstract FragmentTransaction a(int containerViewId, Fragment fragment);

    /** replace(int containerViewId, Fragment) */
    public abstract FragmentTransaction b(int containerViewId, Fragment fragment);

    /** remove(Fragment) */
    public abstract FragmentTransaction a(Fragment fragment);

    /** hide(Fragment) */
    public abstract FragmentTransaction b(Fragment fragment);

    /** show(Fragment) */
    public abstract FragmentTransaction c(Fragment fragment);

    /** addToBackStack(String) */
    public abstract FragmentTransaction a(String name);

    /** commit() */
    public abstract int b();

    /** commitAllowingStateLoss() */
    public abstract int c();
}
