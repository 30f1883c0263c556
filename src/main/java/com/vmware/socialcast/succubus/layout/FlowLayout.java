/*
 * Lays children out left to right and starts a new row when the next child does not fit the width.
 * onMeasure and onLayout each walk the children in order and apply the wrap rule separately,
 * skipping GONE children. onMeasure also gives a child with FILL_PARENT width the space left on
 * its row. Each visible child's params are cast to the nested LayoutParams.
 */
package com.vmware.socialcast.succubus.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Example: r-l of 300 with 10 padding per side allows 280. From xPos 10, two 130-wide
        // children without margins reach 270, and a third wraps to x 10 below the taller of the
        // first two.
        final int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            if (xPos + lp.leftMargin + childWidth + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                xPos = getPaddingLeft();
                yPos += rowHeight;
                rowHeight = 0;
            }

            // A row is as tall as its tallest child plus vertical margins, yet each child is
            // placed at the row's top without its top margin.
            rowHeight = Math.max(rowHeight, lp.topMargin + childHeight + lp.bottomMargin);

            child.layout(xPos + lp.leftMargin, yPos, xPos + lp.leftMargin + childWidth, yPos + childHeight);

            xPos += lp.leftMargin + childWidth + lp.rightMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        final int count = getChildCount();
        int lineHeight = 0;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidthMeasureSpec;
            int childHeightMeasureSpec;

            // A filling child gets exactly the width left from the current x. With widthSize 300
            // and xPos 120 that is 180. When it wants more than is left, it gets a whole row, and
            // so moves to a new one below.
            if (lp.width == LayoutParams.FILL_PARENT) {
                // This first pass only probes the child's natural width under an AT_MOST cap; the
                // measure below sets its final size.
                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
                final int fillWidth = child.getMeasuredWidth() > widthSize - xPos ? widthSize : widthSize - xPos;
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(fillWidth, MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            }

            childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The top margin counts here and the bottom margin in the line height, so a row holds
            // its tallest child with both margins.
            final int childHeight = child.getMeasuredHeight() + lp.topMargin;

            // Example: with widthSize 280 and xPos 10, a child 271 wide wraps, since 281 exceeds
            // 280.
            if (xPos + childWidth > widthSize) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
                height += lineHeight;
                lineHeight = 0;
            }

            lineHeight = Math.max(lineHeight, childHeight + lp.bottomMargin);

            xPos += childWidth;
        }

        // The loop adds only rows closed by a wrap, so the last row is added here.
        height += lineHeight;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Example with no padding: an AT_MOST limit of 500 and two 40-high rows give yPos 40 and
        // lineHeight 40. That is 80, below 500, so the height is 80. An EXACTLY spec always gives
        // 500.
        final int heightResult;

        // Take the full available height unless it is unbounded or the rows fit within an AT_MOST limit
        if (heightMode != MeasureSpec.UNSPECIFIED && (heightMode != MeasureSpec.AT_MOST || yPos + lineHeight >= heightSize)) {
            heightResult = heightSize;
        } else {
            heightResult = height;
        }

        // The width is always the full offered width, whatever the children need.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), heightResult + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Only the width-and-height constructor exists, so margins are set through the fields
     * inherited from MarginLayoutParams.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
