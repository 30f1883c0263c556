/*
 * Holds one chat target. It is built either from an id and a caller-chosen kind, or from a user
 * list, an id and a count, in which case kind is fixed at 1.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.User;

import java.util.List;

public class ChatTarget {
    public List<User> users;
    public String chatId;
    public int kind;
    public int count;
    public ChatTarget(String chatId, int kind) {
        this.kind = kind;
        this.chatId = chatId;
    }
    public ChatTarget(List<User> users, String chatId, int count) {
        this.users = users;
        this.chatId = chatId;
        this.count = count;
        this.kind = 1;
    }
}
