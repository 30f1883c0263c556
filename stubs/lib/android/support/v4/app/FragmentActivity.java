// Stand-in for android.support.v4.app.FragmentActivity (Android support library): a platform Activity whose
// support FragmentManager works over the activity's platform FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager mFragments;

    public FragmentManager getSupportFragmentManager() {
        if (mFragments == null) {
            mFragments = new FragmentManager(getFragmentManager());
        }
        return mFragments;
    }

    /** supportInvalidateOptionsMenu() */
    public void c() {
        invalidateOptionsMenu();
    }
}
