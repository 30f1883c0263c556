/*
 * Base holder for group-member list rows; bindItem does nothing here, so a row shows no data
 * unless a subclass overrides it.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.group.list.GroupMemberItem;

public class GroupActionHolder extends RecyclerView.ViewHolder {

    /**
     * Never assigned in this class; subclasses must set it before using it.
     */
    protected GroupMembersAdapter adapter;

    public GroupActionHolder(View itemView) {
        super(itemView);
    }

    protected void bindItem(GroupMemberItem abstractRow) {
        //implmented in subclasses

    }
}
