/*
 * Wraps a FeedItem as a list row that uses the message row layout, exposing the message and an id
 * for the list.
 */
package com.vmware.socialcast.ui.search.messages;

import com.ixlerio.R;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.ui.common.list.ListItem;

public class MessageSearchItem extends ListItem {
  protected FeedItem message;

  public MessageSearchItem(FeedItem message) {
    super(R.layout.messages_row_layout);
    this.message = message;
  }

  @Override
  public long getItemId() {
    // The id is the title parsed as a long; a non-numeric title throws NumberFormatException.
    return Long.parseLong(message.getTitle());
  }

  public FeedItem getMessage() {
    return message;
  }
}
