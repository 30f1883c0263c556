package com.vmware.socialcast.ui.group.groupresults;

public class GroupSearchResultEvent {
    public String query;
    public String json;
    public int status;

    /**
     * Raw reply of a group search, with the query that produced it.
     */
    public GroupSearchResultEvent(String query, String json, int status) {
        this.query = query;
        this.json = json;
        this.status = status;
    }
}
