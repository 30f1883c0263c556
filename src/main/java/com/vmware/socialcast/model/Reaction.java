/*
 * Summarizes a reaction: its id, name, count, total, related message and recipients.
 */
package com.vmware.socialcast.model;

import java.util.List;

public interface Reaction {
    String getId();

    void setCount(int v);

    String getName();

    Boolean isCustomStream();

    Message getMessage();

    List<FeedItem> getRecipients();

    int getTotal();
}
