/*
 * Lists badges to pick from, led by one header row that holds a prompt string from resources. The
 * adapter keeps its own entries list, the header followed by the given items, and answers getItem,
 * getCount and the view type from it. Positions therefore run one ahead of the items list:
 * position 0 is the header and position 3 is items[2]. String entries render as headers. Every
 * other entry is cast to Group and shown with a radio button, checked when its id matches the
 * selected badge.
 */
package com.vmware.socialcast.ui.thanks.supportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.ui.common.widgets.ScImageView;

import java.util.ArrayList;
import java.util.List;

public class ThanksSelectorAdapter extends ArrayAdapter<Object> {

    protected List<Object> entries = new ArrayList<Object>();
    private Group selectedBadge;

    public ThanksSelectorAdapter(Context context, List<Object> items) {
        // The base adapter also gets the items, but every override reads entries, which holds its
        // own copy. Changing the items list later does not change what is shown.
        super(context, 0, items);
        entries.add(context.getString(R.string.composer_select_thanks));
        entries.addAll(items);
    }

    public void setSelectedBadge(Group selectedBadge) {
        // This only stores the badge. Rows already on screen keep their old radio state until the
        // adapter redraws them, for example after notifyDataSetChanged.
        this.selectedBadge = selectedBadge;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the class exactly, so any String among the items is also drawn as a header.
        boolean isHeaderItem = entries.get(position).getClass().equals(String.class);
        return isHeaderItem ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isHeaderItem = entries.get(position).getClass().equals(String.class);
        return isHeaderItem ? getHeaderView(position, convertView, parent) : getBadgeView(position, convertView, parent);
    }

    protected View getBadgeView(int position, View convertView, ViewGroup parent) {
        Group badge = (Group)entries.get(position);

        BadgeViewHolder holder;

        if (convertView == null) {
            holder = new BadgeViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.renderer_thanks_composer_badge, null);
            holder.nameLabel = (TextView)convertView.findViewById(R.id.thanksComposerBadgeNameLabel);
            holder.descLabel = (TextView)convertView.findViewById(R.id.thanksComposerBadgeDescLabel);
            holder.avatar = (ScImageView)convertView.findViewById(R.id.thanksComposerBadgeAvatar);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.thanksComposerBadgeRadioButton);

            convertView.setTag(holder);
        } else {
            // getItemViewType keeps headers and badges in separate recycling pools, so the tag
            // here is a BadgeViewHolder.
            holder = (BadgeViewHolder)convertView.getTag();
        }

        holder.avatar.setImageUrl(badge.getImages().getSquare140().toString());
        holder.nameLabel.setText(badge.getName());
        holder.descLabel.setText(badge.getDescription());

        // Badges are compared by id rather than by reference, so a different Group object for the
        // same badge still shows as checked. A null selection leaves every row unchecked.
        if (selectedBadge != null && selectedBadge.getId().equals(badge.getId()))
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

        return convertView;
    }

    protected View getHeaderView(int position, View convertView, ViewGroup parent) {
        String section = (String)entries.get(position);

        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_people_header, null);
            holder.label = (TextView)convertView.findViewById(R.id.searchPeopleHeaderLabel);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }

        holder.label.setText(section);

        return convertView;
    }

    private static class BadgeViewHolder{
        public ScImageView avatar;
        public TextView nameLabel;
        public TextView descLabel;
        public RadioButton radioButton;
    }

    private static class HeaderViewHolder {

        public TextView label;

    }

}
