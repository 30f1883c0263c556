/*
 * RecyclerView adapter for the dashboard list. Each DashboardItem supplies a view type that is a
 * layout resource id; onCreateViewHolder inflates that layout and pairs it with the matching
 * holder class. Selection is one item id: holders call selectItem followed by
 * notifyDataSetChanged, and onBindViewHolder highlights the row whose id matches. setFavorite and
 * applyProperty find a MembershipItem by conversation id, change its Membership in place and
 * redraw the whole list.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.ui.dashboard.fragments.DashboardFragment;
import com.vmware.socialcast.ui.dashboard.items.DashboardFilter;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.MembershipItem;
import com.vmware.socialcast.util.Logger;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardViewHolder> {
    private Activity               activity;
    private LayoutInflater         inflater;
    private List<DashboardItem>    items;                                   // the dashboard items.
    private boolean                isCompact;
    /**
     * The starting value -1 is the id the home row passes to selectItem, so an item whose id is -1
     * is selected from the start.
     */
    private long selectedItemId = -1;
    private DashboardFilter        filter;
    private DashboardFragment listener;

    private boolean                selectionEnabled = true;


    public DashboardAdapter(final Activity activity, final List<DashboardItem> items, final boolean isCompact, final Fragment listener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The list is kept by reference; changes made by the caller show after a notify call.
        this.items = items;
        this.isCompact = isCompact;
        // The fragment passed in must be a DashboardFragment, or this cast throws
        // ClassCastException.
        this.listener = (DashboardFragment) listener;
    }

    public List<DashboardItem> getItems()      {
        return items;
    }

    public DashboardFragment getListener(){
        return listener;
    }

    public void setFilter(final DashboardFilter filter)    {
        this.filter = filter;
    }

    public DashboardFilter getFilter()
    {
        return filter;
    }

    public boolean isCompact() {
        return isCompact;
    }

    public void setCompact(boolean isCompact) {
        this.isCompact = isCompact;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DashboardViewHolder holder=null;
        View theView;
        // The view type is the layout id itself, so it is inflated directly. A type not listed
        // here returns a null holder.
        switch (viewType) {
            case R.layout.section_dashboard_layout:
                theView = inflater.inflate(viewType, parent, false);
                holder = new SectionRenderer(theView, this);
                break;
            case R.layout.section_layout_text_only:
                theView = inflater.inflate(viewType, parent, false);
                holder = new SectionTitleRenderer(theView, this);
                break;
            case R.layout.membership_row_layout:
                theView = inflater.inflate(viewType, parent, false);
                holder = new MembershipViewHolder(theView, this);
                break;
            case R.layout.home_dashboard_layout:
                theView = inflater.inflate(viewType, parent, false);
                holder = new HomeDashboardViewHolder(theView, this);
                break;
            case R.layout.notifications_dashboard_layout:
                theView = inflater.inflate(viewType, parent, false);
                holder = new NotificationsViewHolder(theView, this);
                break;
        }
        return holder;
    }

    /**
     * The value stored is compared with item ids rather than adapter positions; callers must
     * notify the adapter to redraw.
     */
    public void selectItem(long position, String name) {
        this.selectedItemId = position;
        Logger.log("V4Dashboard", "Selected item name: " + name + " Selected position id: " + selectedItemId);
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        DashboardItem item = items.get(position);
        // The selected state is set in both branches because recycled holders can still carry a
        // previous row's state.
        if (selectionEnabled && item.getItemId() == selectedItemId) {
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position){
        return items.get(position).getItemId();
    }

    @Override
    public int getItemViewType(int position){
        return items.get(position).getViewType();
    }

    /**
     * Matches on the decimal string of the item id, so "42" finds the item with id 42. The first
     * MembershipItem that matches wins, and null is returned when none does.
     */
    private Membership findStreamItem(String conversationId) {
        for (DashboardItem item : items) {
            if (conversationId.equals(String.valueOf(item.getItemId())) && item instanceof MembershipItem) {
                return ((MembershipItem)item).getMembership();
            }
        }
        return null;
    }

    public void setSelectionEnabled(boolean b) {
        selectionEnabled = b;
    }

    public void setFavorite(String conversationId, boolean status) {
        Membership streamItemFound = findStreamItem(conversationId);
        if (streamItemFound != null) {
            streamItemFound.pinned = status;
            // The whole list is redrawn; nothing happens when the id is not found.
            notifyDataSetChanged();
        }
    }

    public void applyProperty(String conversationId, String propType) {
        Membership streamItemFound = findStreamItem(conversationId);
        if (streamItemFound != null) {
            // Any propType other than "isMute", compared case-insensitively, turns push
            // notifications on.
            if(propType.equalsIgnoreCase("isMute"))
                streamItemFound.pushNotificationsEnabled = false;
            else
                streamItemFound.pushNotificationsEnabled = true;
            notifyDataSetChanged();
        }
    }

}
