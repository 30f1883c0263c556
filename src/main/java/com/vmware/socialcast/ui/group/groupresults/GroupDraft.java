/*
 * Holds a draft's title and body; only status is set on construction, so title and body start
 * null.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupDraft {
    public String title;
    public String body;
    public int status;

    public GroupDraft(int status) {
        this.status = status;
    }
}
