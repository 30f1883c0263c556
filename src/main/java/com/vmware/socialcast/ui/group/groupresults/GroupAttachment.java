/*
 * Holds an attachment's name, a long timestamp and a Uri, all filled by the constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

import android.net.Uri;

public class GroupAttachment {
    public String name;
    public long timestamp;
    public Uri uri;

    public GroupAttachment(String name, long timestamp, Uri uri) {
        this.name = name;
        this.timestamp = timestamp;
        this.uri = uri;
    }
}
