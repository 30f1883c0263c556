/*
 * An EditText whose right compound drawable works as a clear button. init loads three drawables,
 * puts the cancel icon in the right slot and installs a touch listener. The listener treats any
 * touch whose x lies within the icon's width of the right padding edge as a press on the icon:
 * ACTION_DOWN shows the pressed drawable, and ACTION_UP restores the normal icon and clears the
 * text. showCancelIcon and hideCancelIcon swap only the right slot between the cancel icon and a
 * placeholder, keeping the left, top and bottom drawables as they are.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixlerio.R;

public class CompoundEditText extends EditText {
   
    /**
     * Each drawable gets its bounds set to its intrinsic size in init, because
     * setCompoundDrawables uses a drawable's bounds as they stand rather than sizing it.
     */
    protected Drawable placeholderDrawable, cancelDrawable, cancelPressedDrawable;
    
    public CompoundEditText(Context context) {
        super(context);
        init();
    }

    public CompoundEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompoundEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    protected void init() {
        // Left padding 4 and right padding 2 are raw pixels, not dp. The right padding also takes
        // part in the touch listener's hit test.
        setPadding(4, getPaddingTop(), 2, getPaddingBottom());
        
        placeholderDrawable = getResources().getDrawable(R.drawable.cancel_placeholder);
        // Bounds must be set before the first setCompoundDrawables call below, or the drawable
        // would be laid out with empty bounds.
        placeholderDrawable.setBounds(0, 0, placeholderDrawable.getIntrinsicWidth(), placeholderDrawable.getIntrinsicHeight());
        
        cancelDrawable = getResources().getDrawable(R.drawable.cancel);
        cancelDrawable.setBounds(0, 0, cancelDrawable.getIntrinsicWidth(), cancelDrawable.getIntrinsicHeight());
        
        cancelPressedDrawable = getResources().getDrawable(R.drawable.cancel);
        cancelPressedDrawable.setBounds(0, 0, cancelPressedDrawable.getIntrinsicWidth(), cancelPressedDrawable.getIntrinsicHeight());

        //Show the cancel button on start
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], cancelDrawable, getCompoundDrawables()[3]);

        
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Staying false for touches left of the icon lets the EditText handle them as
                // usual, for example to place the cursor.
                boolean result = false;
                //Detect if right icon was pressed
                if(event.getX() > (getWidth() - getPaddingRight() - cancelDrawable.getIntrinsicWidth())) {
                    // The hit zone starts at width minus right padding minus icon width: with
                    // width 300, padding 2 and a 40 px icon, any x above 258 counts as the icon.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        //Clear text and show the cancel icon again
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], cancelDrawable, getCompoundDrawables()[3]);
                        // The right slot is reset to the unpressed icon first, so the pressed
                        // state set on ACTION_DOWN does not remain after release.
                        setText("");
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], cancelPressedDrawable, getCompoundDrawables()[3]);
                    }
                    // Returning true consumes every event in the icon zone, including moves, so
                    // the EditText's own touch handling does not run for that area.
                    result = true;
                }
                return result;
            }
        });
    }
    
    public void showCancelIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], cancelDrawable, getCompoundDrawables()[3]);
    }
    
    /**
     * The placeholder replaces the cancel icon in the right slot. The touch listener still tests
     * the cancel icon's width, so touches in that zone are consumed while the placeholder shows.
     */
    public void hideCancelIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], placeholderDrawable, getCompoundDrawables()[3]);
    }
    
}
