/*
 * List row for a feed item that uses the old_chat_layout layout and takes its stable row id from
 * the model's title, parsed as a long.
 */
package com.vmware.socialcast.ui.stream.items2;

import com.ixlerio.R;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.ui.common.list.ListItem;

public class ChatStreamItem extends ListItem {

    private FeedItem model;

    public ChatStreamItem(FeedItem stream) {
        super(R.layout.old_chat_layout);
        model = stream;
    }

    @Override
    public long getItemId() {
        // The title must hold a decimal long value, or parseLong throws NumberFormatException
        // while the list asks for ids.
        return Long.parseLong(model.getTitle());
    }

    public FeedItem getModel() {
        return model;
    }
}
