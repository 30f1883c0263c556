/*
 * Builds the sections of an expandable dashboard list from a copy of the message streams it is
 * given. The constructor fixes two leading sections: the search and messenger placeholders, then
 * the current user. groupItems then sorts the streams into three lists: custom streams, streams
 * without a message, and streams with one. It appends those lists as further sections and keeps
 * groupTitles index-aligned with expandables, so a single group position addresses both. Child and
 * group views come from getRenderer, which looks up a renderer by the item or title object, and
 * each view gets a fixed row height.
 */
package com.vmware.socialcast.ui.dashboard.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.succubus.addons.adapters.RendererExpandableListAdapter;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.group.renderers.DashboardStreamRenderer;
import com.vmware.socialcast.ui.messenger.supportClasses.MessengerPlaceholder;
import com.vmware.socialcast.ui.search.adapters.SearchPlaceholder;
import com.vmware.ixlerio.ui.user.renderers.UserProfileDashboardRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DashboardExpandableAdapter extends RendererExpandableListAdapter {

    /**
     * These two keys exist only so that groupTitles stays aligned with expandables; getGroupView
     * never renders titles for positions 0 and 1.
     */
    private final String                     searchKey             = "_search";
    private final String userKey               = "_user";
    private final String messengerKey = "_messenger";
    private final String streamsTitle        = "Streams";
    private final String customStreamsTitle  = "Custom Streams";
    private final String groupsTitle         = "Groups";
    /**
     * A single static instance is shared by every adapter, which is fine because the comparator
     * holds no state.
     */
    private static final ItemNameComparator nameComparator         = new ItemNameComparator();
    private final GroupFlags session;
    private final Context                    context;
    private final ArrayList<MessageStream> streamItems;
    private final ArrayList<Object>    dashboardItems;          // static items
    private final ArrayList<Object> profileDashItems;
    private final ArrayList<String>    groupTitles; //derived
    private final ArrayList<ArrayList<Object>> expandables;     //derived
    private final ArrayList<Object>    generalGroups;           // not custom, without a message
    private final ArrayList<Object>    customGroups;            // custom streams
    private final ArrayList<Object>    chatGroups;              // not custom, with a message


    public DashboardExpandableAdapter(final Activity activity, final ArrayList<MessageStream> streamItems,GroupFlags session) {
        super(activity);
        this.context = activity;
        this.session = session;
        super.purpose = "dashbaord";
        // This is a shallow copy, so adding or removing streams in the caller's list later does
        // not change the grouping; groupItems only runs from the constructor.
        this.streamItems = (ArrayList<MessageStream>) streamItems.clone();
        // the dashboardItems: the search item and the messenger item
        this.dashboardItems = new ArrayList<>();
        dashboardItems.add(new SearchPlaceholder());
        dashboardItems.add(new MessengerPlaceholder());
        this.profileDashItems= new ArrayList<>();
        // The profile section always holds exactly one child: the user cached at construction
        // time.
        profileDashItems.add(CacheManager.getInstance().getCurrentUser());
        // the items that are calculated dynamically.
        this.groupTitles   = new ArrayList<>();
        this.expandables  = new ArrayList<>();
        this.generalGroups  = new ArrayList<>();
        this.customGroups  = new ArrayList<>();
        this.chatGroups        = new ArrayList<>();
        groupItems();
    }
    /**
     * Clears every derived list before rebuilding it. The sections are laid out as 0 dashboard
     * items, 1 profile, 2 general streams, then custom and chat streams only when they are
     * non-empty. For example, one custom stream and two streams without messages give the titles
     * _search, _user, Streams, Custom Streams and four groups in total.
     */
    private void groupItems(){
        expandables.clear();
        generalGroups.clear();
        customGroups.clear();
        chatGroups.clear();

        expandables.add(dashboardItems);
        expandables.add(profileDashItems);

        for (final Object item : streamItems) {

            // Custom streams have their own group; the others split on whether a message is present.
            if (((MessageStream) item).isCustomStream()) {
                customGroups.add(item);
            }else{
                if(((MessageStream)item).getMessage()==null){
                    generalGroups.add(item);
                }else{
                    chatGroups.add(item);
                }
            }
        }

        groupTitles.clear();
        groupTitles.add(searchKey);
        groupTitles.add(userKey);
        groupTitles.add(streamsTitle);
        // The Streams section is always added, so it can show a header with no children.
        expandables.add(generalGroups);

        if (customGroups.size() > 0) {
            groupTitles.add(customStreamsTitle);
            Collections.sort(customGroups, nameComparator);
            expandables.add(customGroups);
        }

        // Because Custom Streams is optional, this section lands at index 3 or 4 depending on
        // whether custom streams exist.
        if (chatGroups.size() > 0) {
            groupTitles.add(groupsTitle);
            Collections.sort(chatGroups, nameComparator);
            expandables.add(chatGroups);
        }
    }

    @Override
    public int getChildTypeCount() {
        // getChildType returns the group position, so the type count must equal the group count to
        // keep every type in the range 0 to count-1; each section then recycles only its own
        // views.
        return expandables.size();
    }

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return expandables.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The id is just the child position, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
        final Object item = expandables.get(groupPosition).get(childPosition);
        ActivityRenderer renderer = null;
        View view = null;

        try {
            renderer = getRenderer(item);
            // This is an exact class match, so subclasses of DashboardStreamRenderer are not
            // treated as one. The last child hides its divider: with 3 children, childPosition 2
            // equals 3-1.
            if (renderer.getClass().equals(DashboardStreamRenderer.class)) {
                ((DashboardStreamRenderer)renderer).setDividerHidden(childPosition == expandables.get(groupPosition).size() - 1);
            }

        } catch (final Exception e) {
            e.printStackTrace();
            renderer = null;
        }

        if (renderer != null) {
            view = renderer.render(item, childPosition, convertView);
            if(renderer.getClass().equals(UserProfileDashboardRenderer.class)){
                // The user profile row is 86dp tall and every other row is 50dp; dpToPx converts
                // these to pixels for the context's display.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context,86)));
            }else{
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context,50)));
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return expandables.get(groupPosition).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return expandables.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return expandables.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        String title = null;
        ActivityRenderer renderer = null;

        // The two fixed sections get an empty, untagged View instead of a header, so their
        // children appear without a title row.
        if (groupPosition!=0 && groupPosition!=1) {
            title = groupTitles.get(groupPosition);
            try {
                // The title string itself is the key for choosing the header renderer.
                renderer = getRenderer(title);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }else{
            return new View(context);
        }
        View view = null;
        if (renderer != null) {
            view = renderer.render(title, groupPosition, convertView);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context,50)));
        }

        // This is null when no renderer was found for the title.
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    private static class ItemNameComparator implements Comparator<Object> {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(final Object item1, final Object item2) {
            // Orders by lower-cased name. Non-MessageStream pairs compare equal, and
            // Collections.sort is stable, so they keep their order.
            if ((item1 instanceof MessageStream) && (item2 instanceof MessageStream)) {
                // Names are lower-cased with the default locale before comparing, so "beta" and
                // "Alpha" sort as alpha, beta; the lint suppression covers that locale use.
                return (((MessageStream) item1).getName().toLowerCase().compareTo(((MessageStream) item2).getName().toLowerCase()));
            }
            return 0;
        }
    }
}
