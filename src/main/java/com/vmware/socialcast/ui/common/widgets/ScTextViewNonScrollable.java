/*
 * An SCTextView whose scrollTo does nothing, so calls to scrollTo leave the text in place.
 * Constructors pass straight through, keeping the typeface handling of SCTextView.
 */
package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ScTextViewNonScrollable extends SCTextView {
	
	public ScTextViewNonScrollable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScTextViewNonScrollable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScTextViewNonScrollable(Context context) {
		super(context);
	}

	/**
	 * Overriding with an empty body discards all scroll positions, so no call can move the text.
	 */
	@Override
	public void scrollTo(int x, int y) {
		// ignores scrolling so the text never moves
	}

}
