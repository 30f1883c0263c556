/*
 * Holds a link's name, url and int position, filled by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

public class GroupLink {
    public String name;
    public String url;
    public int position;
    public GroupLink(String name, String url, int position) {
        this.name = name;
        this.url = url;
        this.position = position;
    }
}
