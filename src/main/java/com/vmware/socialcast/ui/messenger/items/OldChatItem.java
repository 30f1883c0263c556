/*
 * A list row that draws a post with the old chat layout and uses the post's link, read as a long,
 * as its item id.
 */
package com.vmware.socialcast.ui.messenger.items;

import com.ixlerio.R;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.ui.common.list.ListItem;

public class OldChatItem extends ListItem {
    private Post conversation;
    public OldChatItem(Post conversation) {
        super(R.layout.old_chat_layout);
        this.conversation = conversation;
    }

    @Override
    public long getItemId() {
        // Long.parseLong throws NumberFormatException when the link is null or not a plain decimal
        // number.
        return Long.parseLong(conversation.getLink());
    }


    public Post getConversation() {
        return conversation;
    }
}
