/*
 * A horizontal row of dot views, one per page, that marks the current page. setPageCount rebuilds
 * the dots, and setSelectedIndex clears the selected state on the previous dot and sets it on the
 * new one. Each dot's appearance comes from the pager_dot_selector background responding to that
 * selected state.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerio.R;
import com.vmware.socialcast.succubus.util.DisplayUtils;

public class PagerIndicator extends LinearLayout {
    
    /**
     * An index into the child dots. It is stored even when no dot exists at that index.
     */
    protected int selectedIndex;
    protected int pageCount;
    
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Rebuilding drops the old dots and their selected state. selectedIndex is kept but no dot
        // is marked until setSelectedIndex is called again.
        this.removeAllViews();
        for(int i=0; i<pageCount; i++) {
            addView(createDot());
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // getChildAt returns null for an index with no child, for example before any dots exist.
        View previous = getChildAt(this.selectedIndex);
        if (previous != null) {
            previous.setSelected(false);
        }
        this.selectedIndex = selectedIndex;
        // A selected index at or beyond the dot count is stored but not shown.
        if (getChildCount() > selectedIndex) {
            getChildAt(selectedIndex).setSelected(true);
        }
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public PagerIndicator(Context context) {
        super(context);
        onInit(context);
    }

    /**
     * An empty hook called from every constructor, which subclasses can override.
     */
    protected void onInit(Context context) {
    }
    
    protected View createDot() {
        View view = new View(getContext());
        view.setFocusable(false);
        view.setBackgroundResource(R.drawable.pager_dot_selector);
        
        LayoutParams params = new LayoutParams(
                (int) DisplayUtils.dpToPx(getContext(), 10.0F), (int) DisplayUtils.dpToPx(getContext(), 10.0F));
        params.leftMargin = 15;
        params.rightMargin = 15;
        params.topMargin = 15;
        params.bottomMargin = 15;
        view.setLayoutParams(params);
        
        return view;
    }

    
}
