/*
 * Renders an OEmbed link preview in the stream, detail and user-activity contexts as a card with a
 * thumbnail or placeholder, an optional play icon, a title, the source host and a description.
 * Each call inflates a fresh view and rebinds the fields to it, and any text part that is missing
 * or empty is hidden. Tapping anywhere on the card sends an ACTION_VIEW intent for the link's URL.
 */
package com.vmware.socialcast.ui.externalResource.renderers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.ixlerio.R;
import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

public class LinkRenderer extends ActivityRenderer
{

    /**
     * These fields are reassigned on every render, so they point only at the most recent card.
     * Each click listener captures its own oEmbed instead.
     */
    private TextView sourceView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView avatarView;
    private ImageView playButtonView;

    @Override
    public View render(Object itemModel, int position, View convertView)
    {
        final OEmbed oEmbed = (OEmbed) itemModel;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // convertView and position are not used; every call inflates a new view.
        View view = inflater.inflate(R.layout.renderer_ext_link_horizontal, null);
        avatarView = (ImageView) view.findViewById(R.id.linkAvatar);
        titleView = (TextView) view.findViewById(R.id.linkTitleLabel);
        sourceView = (TextView) view.findViewById(R.id.linkSourceLabel);
        descriptionView = (TextView) view.findViewById(R.id.linkDescLabel);
        playButtonView = (ImageView) view.findViewById(R.id.linkPlayButton);

        // set playbutton for video types only
        if (oEmbed.getType().equals("video"))
        {
            // getType() must be non-null for every OEmbed rendered here. The comparison is exact,
            // so "Video" hides the icon.
            playButtonView.setVisibility(View.VISIBLE);
        }
        else
        {
            playButtonView.setVisibility(View.GONE);
        }

        // set avatar
        if (oEmbed.getThumbnailUrl() != null)
        {
            // The placeholder drawable is passed into the load chain as well as being used
            // directly when there is no thumbnail URL.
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
            // A null title and an empty title both hide the label.
            titleView.setVisibility(View.GONE);
        }

        // set just host for url
        if (oEmbed.getUrl() != null)
        {
            // Only the host is shown, and a URL with no authority part yields a null host.
            Uri myUri = Uri.parse(oEmbed.getUrl());
            String host = myUri.getHost();
            sourceView.setText(host);
            sourceView.setVisibility(View.VISIBLE);
        }
        else
        {
            sourceView.setVisibility(View.GONE);
        }

        // set description, hide it if empty
        if (oEmbed.getDescription() != null && oEmbed.getDescription().length() > 0)
        {
            descriptionView.setText(oEmbed.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        }
        else
        {
            // A null description and an empty description both hide the label.
            descriptionView.setVisibility(View.GONE);
        }

        // set the onclicklistener on the whole view
        // that way the user can click anywhere to open
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The URL is read at tap time; a null URL ignores the tap.
                if (oEmbed.getUrl() == null)
                {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(oEmbed.getUrl()));
                // FLAG_ACTIVITY_NEW_TASK has the viewer started as a new task rather than within
                // the current one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        return view;
    }
}
