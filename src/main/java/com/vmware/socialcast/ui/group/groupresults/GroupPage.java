/*
 * One page of messages with its page number, a cursor string and a hasMore flag, all set together
 * by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.Message;

import java.util.List;

public class GroupPage {
    public List<Message> messages;
    public int page;
    public String cursor;
    public boolean hasMore;

    public GroupPage(List<Message> messages, int page, String cursor, boolean hasMore) {
        this.messages = messages;
        this.page = page;
        this.cursor = cursor;
        this.hasMore = hasMore;
    }
}
