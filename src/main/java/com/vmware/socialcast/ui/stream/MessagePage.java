/*
 * Pairs a list of Reaction messages with an int offset; both fields are public and set by the
 * constructor.
 */
package com.vmware.socialcast.ui.stream;

import com.vmware.socialcast.model.Reaction;

import java.util.List;

public class MessagePage {
    public List<Reaction> messages;
    public int offset;
    public MessagePage(List<Reaction> messages, int offset) {
        this.messages = messages;
        this.offset = offset;
    }
}
