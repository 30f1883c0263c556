// Stand-in for android.support.v4.view.ViewPager (Android support library): shows one page of its adapter
// at a time, keeping the pages within the offscreen limit of the current one instantiated; switches page
// from code or by a horizontal swipe, and tells page-change listeners which page is selected.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real ViewPager, pages are not laid out side by side and scrolled: all fill the pager
 * and all but the current one are GONE. Listeners therefore only ever get onPageSelected (b),
 * never onPageScrolled or onPageScrollStateChanged.
 */
public class ViewPager extends ViewGroup {
    /** ViewPager.OnPageChangeListener */
    public interface f {
        /** onPageScrolled(int position, float positionOffset, int positionOffsetPixels) */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged(int state) */
        void a(int state);

        /** onPageSelected(int position) */
        void b(int position);
    }

    private static final class Page {
        final Object object;
        final int position;

        Page(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<f> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private boolean populatePending;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (Page page : pages) {
                this.adapter.destroyItem(this, page.position, page.object);
            }
            this.adapter.finishUpdate(this);
            pages.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        populateLater();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        a(item, true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populateLater();
    }

    /** setCurrentItem(int item, boolean smoothScroll) */
    public void a(int item, boolean smoothScroll) {
        // The smoothScroll flag is ignored here, so the page switches at once, where the real
        // ViewPager animates the scroll when it is true.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        populateLater();
        for (f listener : new ArrayList<>(listeners)) {
            listener.b(item);
        }
    }

    /** addOnPageChangeListener(OnPageChangeListener) */
    public void a(f listener) {
        listeners.add(listener);
    }

    private void populateLater() {
        populatePending = true;
        requestLayout();
    }

    /** Instantiates the pages within the offscreen limit of the current one and destroys the others. */
    private void populate() {
        populatePending = false;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(count - 1, currentItem + offscreenPageLimit);
        adapter.startUpdate(this);
        for (Page page : new ArrayList<>(pages)) {
            if (page.position < first || page.position > last) {
                adapter.destroyItem(this, page.position, page.object);
                pages.remove(page);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pageAt(position) == null) {
                pages.add(new Page(adapter.instantiateItem(this, position), position));
            }
        }
        Page current = pageAt(currentItem);
        if (current != null) adapter.setPrimaryItem(this, currentItem, current.object);
        adapter.finishUpdate(this);
        showCurrentPage();
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private void showPage(View child) {
        Page current = pageAt(currentItem);
        boolean shown = current != null && adapter.isViewFromObject(child, current.object);
        child.setVisibility(shown ? VISIBLE : GONE);
    }

    private void showCurrentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            showPage(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            showPage(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (populatePending) {
            populate();
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A release more than the touch slop left or right moves exactly one page.
                    // Unlike the real ViewPager, the page does not follow the finger during the
                    // drag, and neither velocity nor fling distance is weighed.
                    a(currentItem + (dx < 0 ? 1 : -1), true);
                }
                return true;
            default:
                return true;
        }
    }
}
