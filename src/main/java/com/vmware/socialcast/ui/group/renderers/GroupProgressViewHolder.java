/*
 * Holder for the load-more footer row of the group list: it looks up its progress bar and status
 * text once, and on every bind makes both visible, ignoring the item it is given.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.group.list.GroupMemberItem;

public class GroupProgressViewHolder extends GroupActionHolder {

    private ProgressBar progressBar;
    private TextView statusMessage;

    public GroupProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        statusMessage = (TextView) itemView.findViewById(R.id.status_message);
    }

    @Override
    protected void bindItem(GroupMemberItem item) {
        progressBar.setVisibility(View.VISIBLE);
        statusMessage.setVisibility(View.VISIBLE);
    }

}
