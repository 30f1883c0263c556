/*
 * Wraps ViewPager so the two exception types its touch interception can throw are caught and
 * logged instead of ending the gallery.
 */
package com.vmware.socialcast.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException and
 * ArrayIndexOutOfBoundsException ViewPager can throw while
 * intercepting touch events.
 */
public class GalleryViewCustomPager extends ViewPager
{
    public GalleryViewCustomPager(Context context)
    {
        super(context);
    }

    public GalleryViewCustomPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            // Returning false means this pager does not claim the gesture for that event, so the
            // touch continues on to its child views.
            return false;
        }
    }
}
