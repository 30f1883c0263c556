// Stand-in for android.support.v7.app.AppCompatActivity (AppCompat): a FragmentActivity whose support
// action bar is the framework action bar, set from a Toolbar with Activity.setActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private a mActionBar;

    public a getSupportActionBar() {
        ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.bar != bar) {
            mActionBar = new a(bar);
        }
        return mActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
