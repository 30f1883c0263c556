package com.vmware.socialcast.util;

import android.net.Uri;

/**
 * Turns what a person or an admin types for a community ("acme", "acme.example.com",
 * "https://acme.example.com/...") or a link found in text into an https Uri.
 */
public class CommunityUrlParser {

    /**
     * The community's base: https and the host only.
     */
    public static Uri parse(String community) {
        Uri uri = toUri(community.trim());
        return new Uri.Builder().scheme("https").authority(uri.getHost()).build();
    }

    /**
     * The text itself when it has a scheme, else the text behind https://.
     */
    public static Uri toUri(String text) {
        if (text.contains("://")) {
            return Uri.parse(text);
        }
        return Uri.parse("https://" + text);
    }
}
