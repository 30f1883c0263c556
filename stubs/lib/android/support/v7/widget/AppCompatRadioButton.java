// Stand-in for android.support.v7.widget.AppCompatRadioButton (AppCompat): the framework RadioButton.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no AppCompat button or background tinting on top of the framework RadioButton.
 */
public class AppCompatRadioButton extends android.widget.RadioButton {
    public AppCompatRadioButton(Context context) {
        super(context);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
