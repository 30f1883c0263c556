package com.vmware.socialcast.ui.common.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves an even gap between the cards of a list and half a gap at its edges.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private static final float SPACING_DP = 8f;

    private final int spacing;

    public SpacingDecoration(Context context) {
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
