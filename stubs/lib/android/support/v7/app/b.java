// Stand-in for android.support.v7.app.b, AppCompat's ActionBarDrawerToggle under its obfuscated name: puts a
// drawer indicator in the Toolbar's navigation button (or the action bar's home button) that opens and
// closes the DrawerLayout's start drawer, and hears the drawer open and close.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class b implements DrawerLayout.DrawerListener {
    private static final int START = Gravity.START;

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;
    private final Drawable indicator;
    private boolean indicatorEnabled = true;
    private View.OnClickListener toolbarNavigationClickListener;

    public b(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        // Draws three fixed bars; the library's drawer arrow turns toward a back arrow as the
        // drawer slides, which cannot happen here because the drawer listener has no slide
        // callback.
        this.indicator = new DrawerIndicator(activity.getResources().getDisplayMetrics().density);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorEnabled) {
                        toggle();
                    } else if (toolbarNavigationClickListener != null) {
                        toolbarNavigationClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public b(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this(activity, drawerLayout, null, openDescription, closeDescription);
    }

    /** onDrawerOpened(View) */
    @Override
    public void a(View drawerView) {
        a();
    }

    /** onDrawerClosed(View) */
    @Override
    public void b(View drawerView) {
        a();
    }

    /** syncState(): shows the indicator (or the up arrow when the indicator is off) for the drawer's state */
    public void a() {
        boolean open = drawerLayout.g(START);
        setIndicator(indicatorEnabled ? indicator : themeUpIndicator(), open ? closeDescription : openDescription);
    }

    /** setDrawerIndicatorEnabled(boolean) */
    public void a(boolean enabled) {
        if (enabled != indicatorEnabled) {
            indicatorEnabled = enabled;
            a();
        }
    }

    /** setToolbarNavigationClickListener(View.OnClickListener) */
    public void a(View.OnClickListener listener) {
        toolbarNavigationClickListener = listener;
    }

    /** onConfigurationChanged(Configuration) */
    public void a(Configuration newConfig) {
        a();
    }

    /** onOptionsItemSelected(MenuItem): the home button toggles the drawer while the indicator is on */
    public boolean a(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && indicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        int lockMode = drawerLayout.getDrawerLockMode(START);
        if (drawerLayout.h(START) && lockMode != 2) {
            drawerLayout.f(START);
        } else if (lockMode != 1) {
            drawerLayout.e(START);
        }
    }

    private void setIndicator(Drawable drawable, int description) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationContentDescription(description);
        } else {
            ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setHomeAsUpIndicator(drawable);
                bar.setHomeActionContentDescription(description);
            }
        }
    }

    private Drawable themeUpIndicator() {
        TypedArray a = activity.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable up = a.getDrawable(0);
        a.recycle();
        return up;
    }

    /** The three-bar drawer indicator. */
    private static class DrawerIndicator extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        DrawerIndicator(float density) {
            this.density = density;
            // The bars are always white; the library's drawer arrow takes its color from the
            // theme.
            paint.setColor(0xffffffff);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float bar = 2 * density;
            float gap = 5 * density;
            float left = b.left + 4 * density;
            float right = b.right - 4 * density;
            float top = b.exactCenterY() - bar / 2 - gap;
            for (int i = 0; i < 3; i++) {
                canvas.drawRect(left, top + i * gap, right, top + i * gap + bar, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
