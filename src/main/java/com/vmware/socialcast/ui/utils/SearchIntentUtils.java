/*
 * Works out a hashtag search term from an intent. An explicit extra wins. Otherwise, a logged-in
 * user following a cross-community URI gets the CROSSCOMMUNITY marker, and after that a hashtag
 * path in the intent's URI is extracted. A null intent or no match gives an empty string.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Intent;
import android.net.Uri;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.util.StringUtils;

public class SearchIntentUtils extends StringUtils {
    /**
     * Get the hashtag search value carried by the intent.
     */
    public static String getHashtagSearchFromIntent(Intent intent) {
        if (intent == null) {
            return "";
        } else if (intent.hasExtra("UI_REQUEST_HASHTAG_SEARCH")) {
            return intent.getExtras().getString("UI_REQUEST_HASHTAG_SEARCH");
        } else {
            // toUri(0) serialises the whole intent into a URI string, so the path checked below
            // comes from that string, not only from getData.
            Uri data = Uri.parse(intent.toUri(0));
            if (data == null) {
                return "";
            }
            // Cross community
            if (SessionManager.getInstance().isLoggedIn() && StringUtils.isCrossCommunityUri(data)) {
                return "CROSSCOMMUNITY";
            }
            // The encoded path keeps percent-escapes, so isHashtagPath and extractHashtag see the
            // raw form.
            String term = data.getEncodedPath();
            if (StringUtils.isHashtagPath(term).booleanValue()) {
                return extractHashtag(term);
            }
        }
        return "";
    }
}
