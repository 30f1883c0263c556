/*
 * A ScrollView that limits its own height. The limit comes from a styleable attribute when one is
 * given, or from a default. onMeasure replaces whatever height spec the parent passes with an
 * AT_MOST spec of that limit, so the view grows with its content up to the limit and scrolls
 * beyond it.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that allows you to provide a maximum height
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * The default is in raw pixels, not dp.
     */
    private final int defaultMaxHeight = 200;

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
        this.maxHeight = defaultMaxHeight;
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout preview (edit mode) no attributes are read. maxHeight then stays at its field
        // default of 0, as it also does when attrs is null.
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    @TargetApi(21)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, com.ixlerio.R.styleable.MaxHeightScrollView);
            // Index 0 is the first attribute of the styleable. Its dimension is converted to
            // pixels, with 200 used when the attribute is absent.
            this.maxHeight = attr.getDimensionPixelSize(0, defaultMaxHeight);
            attr.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, even an EXACTLY one. With maxHeight 200, content
        // 500 tall measures as 200 and scrolls, while content 120 tall measures as 120.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
