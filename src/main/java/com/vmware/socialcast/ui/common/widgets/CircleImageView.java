package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The round disc that carries the refresh spinner of SwipeRefreshLayoutBottom. It reports the
 * start and end of its own animations to one listener.
 */
class CircleImageView extends ImageView {

    private Animation.AnimationListener listener;

    CircleImageView(Context context, int color, float radius) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int diameter = (int) (radius * density * 2);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicWidth(diameter);
        circle.setIntrinsicHeight(diameter);
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (listener != null) {
            listener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (listener != null) {
            listener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Takes a colour resource and paints the disc with it.
     */
    @Override
    public void setBackgroundColor(int colorRes) {
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(getResources().getColor(colorRes));
            invalidate();
        }
    }
}
