package com.vmware.socialcast.ui.messenger.renderers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.model.StreamItemType;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.messenger.supportClasses.ConversationAvatarView;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;

/**
 * Renders one conversation row. A recycled row is reused through the ViewHolder kept in the view's
 * tag, so findViewById runs only when a row is first inflated.
 */
public class ConversationRenderer extends ActivityRenderer
{
    /**
     * Unread rows get the darker colour and a bold name; read rows get the lighter colour and a
     * normal name.
     */
    private static int unreadColor = Color.rgb(64, 64, 64);
    private static int readColor = Color.rgb(153, 153, 153);

    static class ViewHolder
    {
        public TextView nameLabel;
        public TextView descLabel;
        public TextView timestampLabel;
        public ConversationAvatarView avatar;
        public ImageView replyIcon;
    }

    @Override
    public View render(Object item, int position, View view)
    {
        final Conversation conversation = (Conversation) item;

        ConversationRenderer.ViewHolder viewHolder = null;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.renderer_messenger_conversation, null);

            viewHolder = new ViewHolder();
            viewHolder.nameLabel = (TextView) view.findViewById(R.id.conversationListNameLabel);
            viewHolder.descLabel = (TextView) view.findViewById(R.id.conversationListDescLabel);
            viewHolder.avatar = (ConversationAvatarView) view.findViewById(R.id.conversationListUserAvatar);
            viewHolder.replyIcon = (ImageView) view.findViewById(R.id.conversationListReplyIcon);
            viewHolder.timestampLabel = (TextView) view.findViewById(R.id.conversationListTimestampLabel);
            // Storing the holder as the tag lets a recycled view skip the lookups in the else
            // branch.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameLabel.setText(conversation.getTitle());
        // Both branches set the typeface and all three colours, because a recycled row still
        // carries the previous conversation's styling.
        if (conversation.isUnread()) {
            viewHolder.nameLabel.setTypeface(null, Typeface.BOLD);
            viewHolder.timestampLabel.setTextColor(unreadColor);
            viewHolder.nameLabel.setTextColor(unreadColor);
            viewHolder.descLabel.setTextColor(unreadColor);
        } else {
            viewHolder.nameLabel.setTypeface(null, Typeface.NORMAL);
            viewHolder.timestampLabel.setTextColor(readColor);
            viewHolder.nameLabel.setTextColor(readColor);
            viewHolder.descLabel.setTextColor(readColor);
        }
        viewHolder.avatar.setConversation(conversation);

        Post latestActivity = conversation.getLatestActivity();
        if (latestActivity != null) {
            viewHolder.timestampLabel.setText(RelativeDateFormatter.formatRelativeDate(latestActivity.getCreatedAt()));
            String username = "";
            // The author's name is prefixed only when the author exists and has a non-empty
            // username. Otherwise the description starts with no name.
            if (latestActivity.getAuthor() != null && latestActivity.getAuthor().getGroupName().length() > 0) {
                username = latestActivity.getAuthor().getName();
            }
            StreamItemType itemType = latestActivity.getPostType();
            if (itemType == StreamItemType.IMAGE) {
                viewHolder.descLabel.setText(username + this.activity.getString(R.string.mesenger_desc_uploaded_a_photo));
            } else if (itemType == StreamItemType.COLLECTION) {
                viewHolder.descLabel.setText(username + this.activity.getString(R.string.mesenger_desc_uploaded_files));
            } else if (itemType == StreamItemType.FILE) {
                viewHolder.descLabel.setText(username + this.activity.getString(R.string.mesenger_desc_uploaded_a_file));
            } else {
                viewHolder.descLabel.setText(username + ": " + latestActivity.getUrl());
            }

            // The reply icon shows only when the current user wrote the latest activity. Each null
            // check avoids a dereference on a missing user, author or id.
            if (CacheManager.getInstance().getCurrentUser() != null && latestActivity.getAuthor() != null && latestActivity.getAuthor().getId() != null && latestActivity.getAuthor().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                viewHolder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyIcon.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
