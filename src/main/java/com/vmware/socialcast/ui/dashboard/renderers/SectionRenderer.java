/*
 * Binds one dashboard section header row and handles its two click targets, the label container
 * and the add-membership icon. The constructor finds the views once and registers this holder as
 * their click listener. bind sets the title and then calls updateIndicators, which reads the
 * section back from the adapter's item list at the index e() returns. A label click reports a
 * filter key to the adapter's listener, and an add-icon click starts a creation screen chosen by
 * the section's title resource. For external contributors the add icon and the expand/collapse
 * indicator are hidden, and clicks do nothing.
 */
package com.vmware.socialcast.ui.dashboard.renderers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.ui.common.widgets.SCTextView;
import com.vmware.socialcast.ui.dashboard.items.DashboardItem;
import com.vmware.socialcast.ui.dashboard.items.SectionItem;
import com.vmware.socialcast.ui.group.activities.GroupCreationActivity;
import com.vmware.socialcast.ui.messenger.activities.SocialChatOneOnOneCreationActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

public class SectionRenderer extends DashboardViewHolder implements View.OnClickListener
{
    private TextView sectionTitle;
    private LinearLayout sectionLabelContainer;
    private ImageView addMembershipButton;
    private ImageView expandCollapseIndicator;
    private SCTextView newIndicator;

    public SectionRenderer(View itemView, DashboardAdapter adapter)
    {
        super(itemView, adapter);

        sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
        sectionLabelContainer = (LinearLayout) itemView.findViewById(R.id.section_label_container);
        sectionLabelContainer.setOnClickListener(this);

        addMembershipButton = (ImageView) itemView.findViewById(R.id.add_membership);
        addMembershipButton.setOnClickListener(this);
        // Hiding the icon only affects the view. onClick checks the same status again, so clicks
        // do nothing while the user is an external contributor.
        if (UserStatus.isExternalContributor())
        {
            addMembershipButton.setVisibility(View.GONE);
        }

        expandCollapseIndicator = (ImageView) itemView.findViewById(R.id.expand_collapse_indicator);
        newIndicator = (SCTextView) itemView.findViewById(R.id.new_indicator);
    }

    @Override
    public void bind(DashboardItem item)
    {
        // The cast throws ClassCastException if this holder is bound to anything other than a
        // SectionItem.
        SectionItem sectionItem = (SectionItem) item;
        // The title resource is used as a format string. Its placeholder takes the group word for
        // restricted communities and the space word otherwise, so one resource serves both
        // wordings.
        int title = sectionItem.titleRes;
        if (UserStatus.isCurrentCommunityRestricted())
        {
            sectionTitle.setText(String.format(SocialcastApplication.getInstance().getResources().getString(title), SocialcastApplication.getInstance().getResources().getString(R.string.variable_group)));
        }
        else
        {
            sectionTitle.setText(String.format(SocialcastApplication.getInstance().getResources().getString(title), SocialcastApplication.getInstance().getResources().getString(R.string.variable_space)));
        }
        // Indicators are refreshed on every bind because the indicator views keep whatever state
        // an earlier bind left them in.
        updateIndicators();
    }

    @Override
    public void onClick(View view)
    {
        // The value is used as an index into adapter.getItems(), so the clicked section comes from
        // the adapter's current list, not from the item last passed to bind.
        int position = e();
        // -1: the holder has no adapter position
        if (position != -1)
        {
            if (!UserStatus.isExternalContributor())
            {
                SectionItem sectionItem = (SectionItem) adapter.getItems().get(position);
                switch (view.getId())
                {
                    // A label click only reports a filter; nothing is expanded or collapsed here.
                    case R.id.section_label_container:
                        trackSectionClick(sectionItem.titleRes);
                        break;
                    case R.id.add_membership:
                        Context context = view.getContext();
                        // Sections are told apart only by their title resource id, so a section
                        // whose title is none of these three ids starts nothing.
                        if (sectionItem.titleRes == R.string.one_to_one_section)
                        {
                            Intent intent = new Intent(context, SocialChatOneOnOneCreationActivity.class);
                            context.startActivity(intent);
                        }
                        else if (sectionItem.titleRes == R.string.private_section)
                        {
                            Intent intent = new Intent(context, GroupCreationActivity.class);
                            // The boolean extra selects the private group type; the public branch
                            // below sends false under the same key.
                            intent.putExtra("UI_CREATE_GROUP_TYPE_PRIVATE", true);
                            context.startActivity(intent);
                        }
                        else if (sectionItem.titleRes == R.string.public_section)
                        {
                            Intent intent = new Intent(context, GroupCreationActivity.class);
                            intent.putExtra("UI_CREATE_GROUP_TYPE_PRIVATE", false);
                            context.startActivity(intent);
                        }
                    default:
                        break;
                }
            }
        }
    }

    private void trackSectionClick(int sectionTitle)
    {
        if (!UserStatus.isExternalContributor())
        {
            // Maps the title id to a filter key: the public and private titles give "public" and
            // "private", and any other title, not only the one-to-one section, falls back to
            // "one_to_one".
            adapter.getListener().onFilterSelected(sectionTitle == R.string.public_section ? "public" :
                    sectionTitle == R.string.private_section ? "private" : "one_to_one");
        }
    }

    private void updateIndicators()
    {
        // When the index is -1 the method returns without touching the views, so the indicators
        // keep whatever the last successful update set.
        int position = e();
        if (position != -1)
        {
            // This only hides the indicator; its image is still chosen below.
            if (UserStatus.isExternalContributor())
            {
                expandCollapseIndicator.setVisibility(View.GONE);
            }
            SectionItem sectionItem = (SectionItem) adapter.getItems().get(position);
            // The new indicator follows getExpanded, while the expand/collapse image follows
            // showHeader; the two flags are read independently.
            if(sectionItem.getExpanded())
            {
                newIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                newIndicator.setVisibility(View.GONE);
            }
            // showHeader true selects the expand drawable, and false selects the collapse
            // drawable.
            if (sectionItem.showHeader)
            {
                expandCollapseIndicator.setImageResource(R.drawable.leftnav_expand_default);
            }
            else
            {
                expandCollapseIndicator.setImageResource(R.drawable.leftnav_collapse_default);
            }
        }
    }
}
