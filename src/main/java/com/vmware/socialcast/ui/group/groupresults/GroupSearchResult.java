/*
 * Search result state for a query. It is built either with messages, a count and a loaded flag,
 * with kind fixed at 1, or with just a kind. Neither constructor sets showProgress or empty, so
 * both start false.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.ChatMessage;

import java.util.List;

public class GroupSearchResult {
    public List<ChatMessage> messages;
    public int kind;
    public String query;
    public boolean loaded;
    public boolean showProgress;
    public boolean empty;
    public int count;

    public GroupSearchResult(List<ChatMessage> messages, String query, int count, boolean loaded) {
        this.messages = messages;
        this.query = query;
        this.count = count;
        this.loaded = loaded;
        this.kind = 1;
    }
    public GroupSearchResult(String query, int kind) {
        this.kind = kind;
        this.query = query;
    }
}
