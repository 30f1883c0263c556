/*
 * Renders an OEmbed link preview in the "comment" context as a compact card: a thumbnail or
 * placeholder, an optional play icon, a title and the source host, with the description always
 * hidden. Each call inflates a fresh view and rebinds the fields to it. Tapping anywhere on the
 * card opens the link through AppUtils.openUri.
 */
package com.vmware.socialcast.ui.externalResource.renderers;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.ixlerio.R;
import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.utils.AppUtils;

public class CommentLinkRenderer extends ActivityRenderer
{

    /**
     * These fields are reassigned on every render, so they hold only the views of the most recent
     * card.
     */
    private TextView sourceView;
    private ImageView avatarView;
    private ImageView playButtonView;
    private TextView titleView;

    @Override
    public View render(Object itemModel, int position, View convertView)
    {
        final OEmbed oEmbed = (OEmbed) itemModel;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // convertView and position are not used; a new view is inflated on every call.
        View view = inflater.inflate(R.layout.renderer_ext_link_horizontal, null);
        avatarView = (ImageView) view.findViewById(R.id.linkAvatar);
        titleView = (TextView) view.findViewById(R.id.linkTitleLabel);
        sourceView = (TextView) view.findViewById(R.id.linkSourceLabel);
        TextView descriptionView = (TextView) view.findViewById(R.id.linkDescLabel);
        // The layout is shared with LinkRenderer, so the description label exists but is always
        // hidden in comment previews.
        descriptionView.setVisibility(View.GONE);
        playButtonView = (ImageView) view.findViewById(R.id.linkPlayButton);

        // set playbutton for video types only
        if (oEmbed.getType().equals("video"))
        {
            // getType() is dereferenced before the comparison, so every OEmbed rendered here must
            // carry a non-null type, and only the exact, case-sensitive string "video" shows the
            // icon.
            playButtonView.setVisibility(View.VISIBLE);
        }
        else
        {
            playButtonView.setVisibility(View.GONE);
        }

        // set avatar
        if (oEmbed.getThumbnailUrl() != null)
        {
            // With a thumbnail URL, avatar_link is also passed into the load chain; without one,
            // the placeholder is set directly below.
            g_2.a(activity).a(oEmbed.getThumbnailUrl())
                    .a(R.drawable.avatar_link)
                    .d()
                    .a(avatarView);
        }
        else
        {
            avatarView.setImageResource(R.drawable.avatar_link);
        }

        // set title
        if (oEmbed.getTitle() != null && oEmbed.getTitle().length() > 0)
        {
            titleView.setText(oEmbed.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            // A null title and an empty title both end here and hide the label.
            titleView.setVisibility(View.GONE);
        }

        // set just host for url
        if (oEmbed.getUrl() != null)
        {
            // Only the host part is shown. A full URL shows its host name, and a URL with no
            // authority part gives a null host.
            Uri myUri = Uri.parse(oEmbed.getUrl());
            String host = myUri.getHost();
            sourceView.setText(host);
            sourceView.setVisibility(View.VISIBLE);
        }
        else
        {
            sourceView.setVisibility(View.GONE);
        }

        // set the onclicklistener on the whole view
        // that way the user can click anywhere to open
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (oEmbed.getUrl() != null)
                {
                    // The URL is read again at tap time, and a null URL makes the tap do nothing.
                    AppUtils.openUri(activity, Uri.parse(oEmbed.getUrl()));
                }
            }
        });

        return view;
    }
}
