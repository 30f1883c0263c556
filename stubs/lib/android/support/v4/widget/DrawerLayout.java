// Stand-in for android.support.v4.widget.DrawerLayout (Android support library): a layout whose children
// with a horizontal layout_gravity are drawers over the content. A drawer is shown when opened and hidden when
// closed (no slide animation); listeners hear each opening and closing, a touch outside an open drawer
// closes it, and the content is dimmed by the scrim color while a drawer is open.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private static final int LOCK_MODE_UNLOCKED = 0;
    private static final int LOCK_MODE_LOCKED_CLOSED = 1;
    private static final int LOCK_MODE_LOCKED_OPEN = 2;

    /** Hears a drawer open and close. */
    public interface DrawerListener {
        /** onDrawerOpened(View) */
        void a(View drawerView);

        /** onDrawerClosed(View) */
        void b(View drawerView);
    }

    /** DrawerLayout.LayoutParams: layout_gravity tells a drawer's edge. */
    public static class g extends FrameLayout.LayoutParams {
        boolean open;
        int lockMode = LOCK_MODE_UNLOCKED;

        public g(int width, int height) {
            super(width, height);
        }

        public g(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public g(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private int scrimColor = 0x99000000;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    /** addDrawerListener */
    public void a(DrawerListener listener) {
        listeners.add(listener);
    }

    /** removeDrawerListener */
    public void b(DrawerListener listener) {
        listeners.remove(listener);
    }

    /** openDrawer(int gravity) */
    public void e(int gravity) {
        // A gravity with no matching drawer does nothing in this stub, because setOpen returns on
        // null; the library's openDrawer and closeDrawer throw IllegalArgumentException instead.
        setOpen(findDrawer(gravity), true);
    }

    /** closeDrawer(int gravity) */
    public void f(int gravity) {
        setOpen(findDrawer(gravity), false);
    }

    /** isDrawerOpen(int gravity) */
    public boolean g(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && j(drawer);
    }

    /** isDrawerVisible(int gravity) */
    public boolean h(int gravity) {
        // Gives the same answer as being open, since nothing slides here; the library also counts
        // a drawer that is only partly on screen during its slide.
        return g(gravity);
    }

    /** isDrawerOpen(View drawer) */
    public boolean j(View drawer) {
        return ((g) drawer.getLayoutParams()).open;
    }

    /** setDrawerLockMode(int lockMode, View drawer): locked closed closes it, locked open opens it */
    public void a(int lockMode, View drawer) {
        ((g) drawer.getLayoutParams()).lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            setOpen(drawer, false);
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            setOpen(drawer, true);
        }
    }

    public int getDrawerLockMode(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer == null ? LOCK_MODE_UNLOCKED : ((g) drawer.getLayoutParams()).lockMode;
    }

    private int edge(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int edge = edge(((g) child.getLayoutParams()).gravity);
        return edge == Gravity.LEFT || edge == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int edge = edge(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && edge(((g) child.getLayoutParams()).gravity) == edge) {
                return child;
            }
        }
        return null;
    }

    private boolean anyOpen() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && j(child)) {
                return true;
            }
        }
        return false;
    }

    private void setOpen(View drawer, boolean open) {
        if (drawer == null) {
            return;
        }
        g params = (g) drawer.getLayoutParams();
        if (params.open == open) {
            return;
        }
        params.open = open;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        invalidate();
        // Listeners hear the change at once, because there is no animation; the library tells them
        // when the slide settles, and its listener also gets slide and state-change callbacks.
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            if (open) {
                listener.a(drawer);
            } else {
                listener.b(drawer);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child) && !j(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The full scrim color covers the whole canvas while any drawer is open; the library
        // scales the scrim's alpha by how far the drawer has slid and clips it off the drawer's
        // area.
        if (!isDrawer(child) && anyOpen()) {
            canvas.drawColor(scrimColor);
        }
        return result;
    }

    private boolean outsideOpenDrawers(MotionEvent ev) {
        if (!anyOpen()) {
            return false;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && j(child)) {
                child.getHitRect(bounds);
                if (bounds.contains((int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are taken only to close open drawers; no edge drag opens a drawer here, as it
        // does in the library.
        return outsideOpenDrawers(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && outsideOpenDrawers(ev)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child) && ((g) child.getLayoutParams()).lockMode != LOCK_MODE_LOCKED_OPEN) {
                    setOpen(child, false);
                }
            }
        }
        return true;
    }

    @Override
    public g generateLayoutParams(AttributeSet attrs) {
        return new g(getContext(), attrs);
    }

    @Override
    protected g generateDefaultLayoutParams() {
        return new g(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new g(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof g;
    }
}
