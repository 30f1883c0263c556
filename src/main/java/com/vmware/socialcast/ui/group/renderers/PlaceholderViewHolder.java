/*
 * Holds an item view, with no lookups and no binding of its own.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.view.View;

public class PlaceholderViewHolder extends GroupItemHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }


}
