/*
 * Builds a row view for a Challenge: it inflates a fresh layout on every call, fills in the avatar
 * and title, and shows the description only when one exists.
 */
package com.vmware.ixlerio.ui.challenge.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Challenge;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.common.widgets.ScImageView;

public class ChallengeRenderer extends ActivityRenderer {
    private TextView titleLabel;
    private TextView descLabel;
    private ScImageView avatarView;
    /**
     * The object must be a Challenge or the cast throws; position and convertView are not used.
     * The fields hold the views of the most recent call, and the adapters share one renderer
     * across every Challenge row.
     */
    @Override
    public View render(Object object, int position, View convertView) {
        Challenge model = (Challenge) object;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageView = layoutInflater.inflate(R.layout.renderer_challenge_message, null);
        titleLabel = (TextView) messageView.findViewById(R.id.challengeTitleLabel);
        descLabel = (TextView) messageView.findViewById(R.id.challengeDescLabel);
        avatarView = (ScImageView) messageView.findViewById(R.id.challengeAvatar);
        avatarView.setImageUrl(model.getAvatarUrl());
        titleLabel.setText(model.getTitle());
        if(model.getDescription()!=null){
                descLabel.setText(model.getDescription());
                descLabel.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so a missing description takes no space in the row.
            descLabel.setVisibility(View.GONE);
        }
        return messageView;
    }
}
