// Stand-in for android.support.design.widget.TabLayout (Design library): a row of tabs, one per page of the
// ViewPager it is set up with (titled by the adapter); tapping a tab selects its page and selecting a page
// marks its tab selected. A tab can show a custom view inflated from a layout.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(ViewPager pager) {
        if (pager != viewPager) {
            pager.a(new TabLayoutOnPageChangeListener(this));
        }
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Tab tab = new Tab(this, i, adapter.getPageTitle(i));
                tabs.add(tab);
                strip.addView(tab.view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        select(pager.getCurrentItem());
    }

    public int getTabCount() {
        return tabs.size();
    }

    /** getTabAt(int) */
    public Tab a(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
    }

    public static final class Tab {
        final FrameLayout view;
        private View customView;

        Tab(final TabLayout parent, final int position, CharSequence title) {
            view = new FrameLayout(parent.getContext());
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.viewPager.setCurrentItem(position);
                }
            });
            TextView text = new TextView(parent.getContext());
            text.setText(title);
            text.setGravity(Gravity.CENTER);
            view.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /** setCustomView(int layoutResId): the tab shows the inflated layout in place of its title */
        public Tab a(int layoutResId) {
            customView = LayoutInflater.from(view.getContext()).inflate(layoutResId, view, false);
            view.removeAllViews();
            view.addView(customView);
            return this;
        }

        /** getCustomView() */
        public View a() {
            return customView;
        }
    }

    /** TabLayout.TabLayoutOnPageChangeListener: marks the selected page's tab selected */
    public static class f implements ViewPager.f {
        private final TabLayout tabLayout;

        public f(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Scrolling does nothing here; the library's listener moves the selection indicator as the
         * page scrolls.
         */
        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void a(int state) {
        }

        @Override
        public void b(int position) {
            tabLayout.select(position);
        }
    }

    public static class TabLayoutOnPageChangeListener extends f {
        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }
    }
}
