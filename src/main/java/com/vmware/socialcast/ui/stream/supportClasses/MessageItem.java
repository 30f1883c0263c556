/*
 * Wraps a FeedItem as a list item drawn with the stream message layout, using the feed item's
 * title as its numeric id.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import com.ixlerio.R;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.ui.common.list.ListItem;

public class MessageItem extends ListItem {

    private FeedItem message;
    
    public MessageItem(FeedItem message) {
        super(R.layout.renderer_stream_message);
        this.message = message;
    }

    @Override
    public long getItemId() {
        // The title must parse as a decimal long, e.g. "42" gives 42; any other text throws
        // NumberFormatException.
        return Long.parseLong(message.getTitle());
    }
    
    public FeedItem getMessage() {
        return message;
    }
    
}
