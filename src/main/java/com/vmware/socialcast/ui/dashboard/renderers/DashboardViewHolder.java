/*
 * Base holder for dashboard rows that keeps the adapter so subclasses can change selection and
 * refresh the list; bind does nothing unless a subclass overrides it.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.dashboard.items.DashboardItem;

public class DashboardViewHolder extends RecyclerView.ViewHolder {
    protected DashboardAdapter adapter;

    public DashboardViewHolder(View itemView, DashboardAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public void bind(DashboardItem item) {

    }
}
