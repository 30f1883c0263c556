/*
 * Base holder for group search rows; bindGroupSearch is public and empty, so subclasses supply how
 * a SearchMemberItem is shown.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.group.list.SearchMemberItem;
import com.vmware.socialcast.ui.search.adapters.GroupMembersAdapter;

public class SearchItemHolder extends RecyclerView.ViewHolder {

    /**
     * Never assigned in this class; subclasses must set it.
     */
    protected GroupMembersAdapter searchAdapter;

    public SearchItemHolder(View itemView) {
        super(itemView);
    }

    public void bindGroupSearch(SearchMemberItem searchMemberItem) {
        //implmented in subclasses

    }
}
