/*
 * Holder for the load-more footer of the members list: it looks up its progress bar and status
 * text once, and shows both on every bind whatever row it receives;
 * MembersAdapter.showLoadingFooter recognizes the footer by this type.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.group.list.AbstractRow;

public class MembersProgressViewHolder extends GroupHeaderHolder {

    private ProgressBar progressBar;
    private TextView statusMessage;

    public MembersProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        statusMessage = (TextView) itemView.findViewById(R.id.status_message);
    }

    @Override
    protected void bindHeader(AbstractRow item) {
        progressBar.setVisibility(View.VISIBLE);
        statusMessage.setVisibility(View.VISIBLE);
    }

}
