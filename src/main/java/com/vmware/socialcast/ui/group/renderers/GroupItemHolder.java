/*
 * Base holder for group item rows; bindItem is empty here, so each subclass decides how an
 * AbstractItem is drawn.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.group.list.AbstractItem;

public class GroupItemHolder extends RecyclerView.ViewHolder {

    public GroupItemHolder(View itemView) {
        super(itemView);
    }

    protected void bindItem(AbstractItem abstractRow) {
        // Implemented in sub classes

    }
}
