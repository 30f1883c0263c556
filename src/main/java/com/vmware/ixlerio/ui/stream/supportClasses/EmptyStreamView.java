/*
 * Placeholder shown when a stream or group has no posts, choosing a header, icon and message to
 * match. setStream hands off to setGroup when the Reaction carries a Message; otherwise it picks
 * an icon from the stream's name. setGroup shows the group header, except when social chat is
 * active, in which case the header and icon are hidden and the background turns white.
 */
package com.vmware.ixlerio.ui.stream.supportClasses;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.ui.group.supportClasses.GroupHeaderView;
import com.vmware.socialcast.ui.utils.UserStatus;

public class EmptyStreamView extends LinearLayout {

    protected ImageView icon;
    protected TextView emptyLabel;
    LinearLayout container;
    private Reaction stream;
    private Message group;
    private GroupHeaderView groupHeader;

    public Message getGroup() {
        return group;
    }

    /**
     * The social-chat branch runs after the default setup and overrides the header visibility and
     * label just set.
     */
    public void setGroup(Message message) {
        this.group = message;
        Context context = getContext();
        groupHeader.setVisibility(VISIBLE);
        groupHeader.setGroup(message);
        icon.setVisibility(GONE);
        emptyLabel.setText(context.getString(R.string.group_is_empty));
        if (UserStatus.isSocialChatActive()) {
            groupHeader.setVisibility(GONE);
            icon.setVisibility(GONE);
            container.setBackgroundColor(Color.WHITE);
            emptyLabel.setText(context.getString(R.string.group_post_is_empty));
        }
    }

    public Reaction getStream() {
        return stream;
    }

    public void setStream(Reaction message) {
        this.stream = message;
        Context context = getContext();
        // A Reaction that carries a Message is treated as a group, so in that case both stream and
        // group end up set.
        if (message.getMessage() != null) {
            setGroup(message.getMessage());
        } else {
            groupHeader.setVisibility(GONE);
            icon.setVisibility(VISIBLE);
            emptyLabel.setText(context.getString(R.string.stream_is_empty));
            // Checks run in the order mention, flagged, sent against localized strings, and the
            // first substring match wins. A name containing both the mention and the sent text
            // gets the mention icon; a name matching none gets the generic stream icon.
            if (message.getName().contains(context.getString(R.string.mention))) {
                icon.setImageResource(R.drawable.icon_empty_mention);
            } else if (message.getName().contains(context.getString(R.string.flagged))) {
                icon.setImageResource(R.drawable.icon_empty_bookmarked);
            } else if (message.getName().contains(context.getString(R.string.sent))) {
                icon.setImageResource(R.drawable.icon_empty_sent);
            } else {
                icon.setImageResource(R.drawable.icon_empty_stream);
            }
        }
    }

    public EmptyStreamView(Context context) {
        super(context);
        initViews(context);
    }

    public EmptyStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmptyStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors call this, so the fields are set before setStream or setGroup use
     * them.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_empty_stream, this, true);
        container = (LinearLayout) findViewById(R.id.no_results_layout);
        icon = (ImageView) findViewById(R.id.emptyStreamViewIcon);
        emptyLabel = (TextView) findViewById(R.id.emptyStreamViewLabel);
        groupHeader = (GroupHeaderView) findViewById(R.id.emptyStreamViewGroupHeaderView);
    }
}
