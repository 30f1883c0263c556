/*
 * Base holder for group header rows; bindHeader is empty, so subclasses supply all binding of an
 * AbstractRow.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.group.list.AbstractRow;

public class GroupHeaderHolder extends RecyclerView.ViewHolder {

    /**
     * Not assigned here; a subclass must set it before use.
     */
    protected MembersAdapter headerAdapter;

    public GroupHeaderHolder(View view) {
        super(view);
    }

    protected void bindHeader(AbstractRow item) {
        // bind functions in the sub classes
    }
}
