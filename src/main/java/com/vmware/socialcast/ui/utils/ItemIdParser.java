/*
 * Resolves an item id from the Intent's URI form only, checking no extras. It returns
 * CROSSCOMMUNITY for a cross-community link when logged in, else the id from an item path, else an
 * empty string. The intent must not be null.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Intent;
import android.net.Uri;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.util.StringUtils;

/**
 * Utility for extracting item ids off of external intents
 */
public class ItemIdParser extends StringUtils {

	public static String parseItemId(Intent intent) {
		Uri uri = Uri.parse(intent.toUri(0));
		if (uri == null) {
			return "";
		}
		if (SessionManager.getInstance().isLoggedIn() && StringUtils.isCrossCommunityUri(uri)) {
			return "CROSSCOMMUNITY";
		}
		String path = uri.getPath();
		return (StringUtils.isItemPath(path)) ? getItemId(path) : "";
	}
}
