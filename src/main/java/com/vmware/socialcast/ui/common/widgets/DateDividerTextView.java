/*
 * A custom view that draws a string centred in the view, with a horizontal line running from each
 * edge to a gap on either side of the text. initPaints builds the text and line paints once, from
 * colour and dimension resources and a medium Roboto typeface. onMeasure stores the centre point,
 * and onDraw measures the text on every pass to place the text and the two lines. onDraw reads the
 * text's length, so setText must give a non-null string before the view is first drawn.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.ixlerio.R;
import com.vmware.ixlerio.ui.common.widgets.TypefaceLoader;

/**
 * a view that displays text in the middle of the view:
 * ---Text---
 */
public class DateDividerTextView extends View {
    
    private Paint textPaint;
    private Paint linePaint;
    private String text;

    /**
     * Gap in pixels between each side of the text and the end of the nearer line.
     */
    private int textPadding;

    /**
     * Recomputed in onMeasure from the measured size. onDraw takes its y and the text's x from it,
     * while the line ends use getWidth.
     */
    private Point center;
    private Rect textBounds;
    
    public DateDividerTextView(Context context) {
        super(context);
        initPaints();
    }

    public DateDividerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DateDividerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @TargetApi(21)
    public DateDividerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.common_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // This must come after textPaint is created, because loadTypeface writes the typeface into
        // textPaint. Code 3 selects the medium weight.
        loadTypeface(getContext(), 3);
          
        int textSizePx = getContext().getResources().getDimensionPixelSize(R.dimen.divider_text_size);
        textPaint.setTextSize(textSizePx);
        
        textPadding = getContext().getResources().getDimensionPixelSize(R.dimen.divider_text_padding);
        
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.common_text_color));
        // Converts 1 dp to pixels, so the line stroke is 3.0 px on a screen with density 3.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(lineWidth);
        
        center = new Point();
        textBounds = new Rect();
    }

    public void setText(String text) {
        this.text = text;
        // requestLayout re-measures the view and invalidate makes sure it is redrawn with the new
        // text.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division rounds down: a 301 by 41 view gets a centre of (150, 20).
        center.set(getMeasuredWidth()/2, getMeasuredHeight()/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getTextBounds fills textBounds relative to the baseline, so top is negative for glyphs
        // that rise above it.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Moving the baseline down by half the text's height above the baseline centres the glyphs
        // vertically. With center.y 20 and top -14, the baseline is at 27. Because the paint is
        // centre-aligned, x marks the middle of the text.
        canvas.drawText(text, center.x, center.y - textBounds.top/2, textPaint);

        final int viewWidth = getWidth();
        // The left line ends half the text width plus the padding short of the middle. With a view
        // 400 wide, text 100 wide and padding 8, it runs from 0 to 142 and the right line from 258
        // to 400.
        canvas.drawLine(0, center.y,
                viewWidth/2 - textBounds.width()/2 - textPadding, center.y,
                linePaint);
        canvas.drawLine(viewWidth/2 + textBounds.width()/2 + textPadding, center.y,
                viewWidth, center.y,
                linePaint);
    }
    
    /**
     * Maps a code to a font file: 1 is bold, 2 light and 3 medium, and any other code keeps
     * regular. If loading throws, the error is logged and the paint keeps its previous typeface.
     */
    private void loadTypeface(Context context, int type) {
        String fontName = "Roboto-Regular.ttf";
       
        switch (type) {
            case 1:
                fontName = "Roboto-Bold.ttf";
                break;
            case 2:
                fontName = "Roboto-Light.ttf";
                break;
            case 3:
                fontName = "Roboto-Medium.ttf";
                break;
            default:
                break;
        }
        
        try {
            Typeface font = TypefaceLoader.loadTypeface(context, fontName);
            textPaint.setTypeface(font);
        } catch (Exception e) {           Log.e("V4Dashboard", "Could not get typeface: " + e.getMessage());
        }
    }

}
