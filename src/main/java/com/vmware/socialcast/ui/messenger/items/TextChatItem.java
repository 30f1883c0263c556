/*
 * A list row that draws a post with the messenger text layout and uses the post's link, read as a
 * long, as its item id.
 */
package com.vmware.socialcast.ui.messenger.items;

import com.ixlerio.R;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.ui.common.list.ListItem;

public class TextChatItem extends ListItem {
    private Post conversation;

    public TextChatItem(Post conversation) {
        super(R.layout.renderer_messenger_text_activity);
        this.conversation = conversation;
    }

    @Override
    public long getItemId() {
        // A link of "12345" gives id 12345, while a null or non-numeric link makes Long.parseLong
        // throw NumberFormatException.
        return Long.parseLong(this.conversation.getLink());
    }

    public Post getConversation() {
        return this.conversation;
    }

}
