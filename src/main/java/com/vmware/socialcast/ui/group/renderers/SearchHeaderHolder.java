/*
 * Base holder for search list headers; bindFooter is public and empty, so any binding of an
 * AbstractSearchItem comes from a subclass.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.group.list.AbstractSearchItem;
import com.vmware.socialcast.ui.search.adapters.ChatUserSearchAdapter;

public class SearchHeaderHolder extends RecyclerView.ViewHolder {

    /**
     * Holds an adapter reference that this class never assigns.
     */
    protected ChatUserSearchAdapter headerItem;

    public SearchHeaderHolder(View itemView) {
        super(itemView);
    }

    public void bindFooter(AbstractSearchItem abstractSearchItem) {
        //implmented in subclases
    }
}
