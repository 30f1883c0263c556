// Stand-in for android.support.v7.app.e, AppCompatActivity under its obfuscated name (AppCompat): the
// obfuscated members are the same operations as AppCompatActivity's plain ones.
package android.support.v7.app;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class e extends AppCompatActivity {
    /** getSupportFragmentManager() */
    public FragmentManager e() {
        return getSupportFragmentManager();
    }

    /** getSupportActionBar() */
    public a f() {
        return getSupportActionBar();
    }

    /** setSupportActionBar(Toolbar): one operation under both names, so an override of either is used */
    public void a(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }
}
