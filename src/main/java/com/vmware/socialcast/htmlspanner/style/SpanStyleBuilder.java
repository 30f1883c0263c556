package com.vmware.socialcast.htmlspanner.style;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * The base style of the text an {@link com.vmware.socialcast.htmlspanner.HtmlSpanner} builds.
 */
public class SpanStyleBuilder {

    private SizeStyle sizeStyle;

    public SpanStyleBuilder setSizeStyle(SizeStyle sizeStyle) {
        this.sizeStyle = sizeStyle;
        return this;
    }

    /**
     * Gives the whole text the base size; sizes set inside the HTML (headings, small, big) stay
     * relative to it.
     */
    public void applyTo(Spannable text) {
        if (sizeStyle != null && text.length() > 0) {
            // Highest priority: applied before the relative sizes of the HTML, which then scale it.
            text.setSpan(new AbsoluteSizeSpan(sizeStyle.toPixels()), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE | Spanned.SPAN_PRIORITY);
        }
    }
}
