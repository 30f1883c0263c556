/*
 * A view that draws a string centred between two horizontal lines, each running from one edge to a
 * padded gap around the text. initPaints sets up the text and line paints once, using the
 * new-messages colour and text-size resources and the default typeface. onMeasure stores the
 * centre point, and onDraw measures the text on every pass to place the text and the lines. onDraw
 * reads the text's length, so setText must give a non-null string before the first draw.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixlerio.R;

/**
 * a view that displays text in the middle of the view:
 * ---Text---
 */
public class NewMessageDividerTextView extends View {
    
    private Paint textPaint;
    private Paint linePaint;
    private String text;

    /**
     * Gap in pixels between each side of the text and the end of the nearer line.
     */
    private int textPadding;

    /**
     * Updated on every measure pass. onDraw uses it for the text position and the lines' y.
     */
    private Point center;
    private Rect textBounds;
    
    public NewMessageDividerTextView(Context context) {
        super(context);
        initPaints();
    }

    public NewMessageDividerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewMessageDividerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @TargetApi(21)
    public NewMessageDividerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.new_banner_messages_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        int textSizePx = getContext().getResources().getDimensionPixelSize(R.dimen.new_divider_text_size);
        textPaint.setTextSize(textSizePx);
        
        textPadding = getContext().getResources().getDimensionPixelSize(R.dimen.divider_text_padding);
        
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.new_banner_messages_color));
        // One dp converted to pixels for the line stroke, for example 2.0 px at density 2.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(lineWidth);
        
        center = new Point();
        textBounds = new Rect();
    }

    public void setText(String text) {
        this.text = text;
        // Only a layout is requested here, with no explicit invalidate.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer halves of the measured size, so a 301 by 41 view has its centre at (150, 20).
        center.set(getMeasuredWidth()/2, getMeasuredHeight()/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline is moved down by half the text's height above it, which centres the glyphs
        // vertically. With center.y 20 and bounds top -12, the baseline is at 26.
        canvas.drawText(text, center.x, center.y - textBounds.top/2, textPaint);

        final int viewWidth = getWidth();
        // Each line stops half the text width plus the padding away from the middle. With width
        // 400, text 100 and padding 8, the lines cover 0 to 142 and 258 to 400.
        canvas.drawLine(0, center.y,
                viewWidth/2 - textBounds.width()/2 - textPadding, center.y,
                linePaint);
        canvas.drawLine(viewWidth/2 + textBounds.width()/2 + textPadding, center.y,
                viewWidth, center.y,
                linePaint);
    }
}
