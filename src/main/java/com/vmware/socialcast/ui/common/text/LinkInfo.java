/*
 * Holds a link's display text and type; for every type except MENTION the text is also converted
 * by CommunityUrlParser into a Uri, so getUri returns null for MENTION links.
 */
package com.vmware.socialcast.ui.common.text;

import android.net.Uri;

import com.vmware.socialcast.util.CommunityUrlParser;

public class LinkInfo {

    private String text;

    private Uri uri;

    private LinkType type;

    public LinkType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Uri getUri() {
        return uri;
    }

    public LinkInfo(String text, LinkType type) {
        this.text = text;
        this.type = type;
        if (!LinkType.MENTION.equals(type)) {
            uri = CommunityUrlParser.toUri(this.text);
        }
    }
}
