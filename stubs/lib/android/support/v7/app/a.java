// Stand-in for android.support.v7.app.a, AppCompat's ActionBar under its obfuscated name: each member is the
// framework android.app.ActionBar's operation of the same meaning.
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Each call goes straight to the wrapped framework action bar, so it behaves as that bar does, not
 * as AppCompat's own action bar implementation.
 */
public class a {
    final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** setTitle(int) */
    public void a(int resId) {
        bar.setTitle(resId);
    }

    /** setDisplayShowHomeEnabled(boolean) */
    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** setCustomView(View) */
    public void a(View view) {
        bar.setCustomView(view);
    }

    /** setHomeAsUpIndicator(Drawable) */
    public void a(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeAsUpIndicator(int) */
    public void b(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    /** show() */
    public void b() {
        bar.show();
    }

    /** setDisplayShowTitleEnabled(boolean) */
    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** hide() */
    public void c() {
        bar.hide();
    }

    /** setDisplayShowCustomEnabled(boolean) */
    public void d(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setHomeButtonEnabled(boolean) */
    public void e(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
