/*
 * Describes a poll: its question, vote total, options and settable duration.
 */
package com.vmware.socialcast.model;

import java.util.List;

public interface Poll {
    String getQuestion();

    void setDuration(int v);

    int getVoteCount();

    List<PollOption> getOptions();
}
