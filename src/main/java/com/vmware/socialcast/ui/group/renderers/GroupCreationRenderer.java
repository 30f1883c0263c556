/*
 * Renders a group-creation row: each call inflates a new view, shows the item's URL as the title
 * and the description only when present, and makes the whole row open GroupActivity. The three
 * fields are overwritten on each call, so they refer only to the views of the last row rendered.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.LabeledItem;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.group.activities.GroupActivity;

public class GroupCreationRenderer extends ActivityRenderer {

    private TextView titleView;
    private TextView descView;
    private ImageView avatarView;

    @Override
    public View render(Object object, int position, View convertView) {
        final LabeledItem item = (LabeledItem) object;

        // convertView is never reused; every call inflates a fresh layout.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.renderer_group_creation, null);

        titleView = (TextView) view.findViewById(R.id.groupCreationTitleLabel);
        descView = (TextView) view.findViewById(R.id.groupCreationDescLabel);
        avatarView = (ImageView) view.findViewById(R.id.groupCreationAvatar);
        avatarView.setImageResource(R.drawable.avatar_group);
        titleView.setText(item.getUrl());
        if(item.getDescription() != null) {
            descView.setText(item.getDescription());
            descView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the description's space, so a row without a description is shorter.
            descView.setVisibility(View.GONE);
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GroupActivity.class);
                // The item's title is passed under the same extra key that GroupActionViewHolder
                // uses for a group id.
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", item.getTitle());
                activity.startActivity(intent);
            }
        });

        return view;
    }
}
