/*
 * Builds the list row for one Thanks item. Each render call inflates a new row layout and sets the
 * badge image, title and description. It then fills a wrapping flex layout with one
 * avatar-plus-name view per recipient. The three view fields are overwritten on every call, so
 * they only ever point at the most recently rendered row.
 */
package com.vmware.socialcast.ui.thanks.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixlerio.R;
import com.vmware.socialcast.model.Thanks;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.common.widgets.ScImageView;
import com.vmware.socialcast.ui.user.UserAvatarView;

import java.util.ArrayList;

public class ThanksRenderer extends ActivityRenderer {

    private ScImageView badgeAvatar;
    private TextView titleLabel;
    private TextView descLabel;

    @Override
    public View render(final Object data, final int position, View convertView) {
        Thanks thanks = (Thanks)data;

        // convertView is not reused: a fresh layout is inflated for every position, so recipient
        // views never pile up from an earlier row.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.renderer_thanks_thanks, null);
        badgeAvatar = (ScImageView) v.findViewById(R.id.thanksBadgeAvatar);
        titleLabel = (TextView) v.findViewById(R.id.thanksTitleLabel);
        descLabel = (TextView) v.findViewById(R.id.thanksDescLabel);

        FlexboxLayout recipientNamesLayout = (FlexboxLayout) v.findViewById(R.id.mainRecepientLayout);
        addRecipientViews(thanks.getRecipients(), recipientNamesLayout);

        // The badge's image URL is read without a check, so every Thanks must carry a badge.
        badgeAvatar.setImageUrl(thanks.getBadge().getImageUrl());
        titleLabel.setText(thanks.getName());
        descLabel.setText(thanks.getDescription());

        return v;
    }

    /**
     * Adds recipients in list order, inflating one small layout per user; an empty list leaves the
     * flex layout empty.
     */
    private void addRecipientViews(ArrayList<User2> users, FlexboxLayout layout){
        UserAvatarView avatar;
        TextView nameLabel;
        for (int i=0; i<users.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.thanks_recepient, null);
            avatar =(UserAvatarView) view.findViewById(R.id.thanksUserAvatar);
            nameLabel = (TextView) view.findViewById(R.id.thanksUserLabel);
            avatar.setUser(users.get(i));
            nameLabel.setText(users.get(i).getName());
            layout.addView(view);
        }
    }

}
