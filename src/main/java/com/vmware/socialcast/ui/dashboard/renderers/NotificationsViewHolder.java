/*
 * Row holder for Notifications: a click selects id -2, redraws the list to move the highlight, and
 * opens sub-tab 1 through the context, which must implement DashboardFragment.NavigationListener.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;

public class NotificationsViewHolder extends DashboardViewHolder {

    public NotificationsViewHolder(View itemView, final DashboardAdapter adapter) {
        super(itemView, adapter);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = e();
                // When e() yields NO_POSITION, the click is dropped before any selection change or
                // navigation.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                adapter.selectItem(-2, "Notifications");             // which item was selected
                adapter.notifyDataSetChanged();
                ((DashboardFragment.NavigationListener) NotificationsViewHolder.this.itemView.getContext()).openSubTab(1);
            }
        });


    }
}
