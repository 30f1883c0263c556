/*
 * One poll option's id, vote count and text.
 */
package com.vmware.socialcast.model;

public interface PollOption {
    int getId();

    int getVotes();

    String getText();
}
