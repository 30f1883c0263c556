// Stand-in for android.support.v7.widget.as, AppCompat's PopupMenu under its obfuscated name: the framework
// PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Is a framework PopupMenu subclass, unlike AppCompat's PopupMenu, which is not.
 */
public class as extends PopupMenu {
    /** PopupMenu.OnMenuItemClickListener */
    public interface b {
        /** onMenuItemClick(MenuItem) */
        boolean a(MenuItem item);
    }

    public as(Context context, View anchor) {
        super(context, anchor);
    }

    /** setOnMenuItemClickListener(OnMenuItemClickListener) */
    public void a(final b listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }

    /** getMenu() */
    public Menu a() {
        return getMenu();
    }

    /** getMenuInflater() */
    public MenuInflater b() {
        return getMenuInflater();
    }

    /** show() */
    public void c() {
        show();
    }
}
