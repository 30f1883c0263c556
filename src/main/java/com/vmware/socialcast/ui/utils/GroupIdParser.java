/*
 * Resolves a group id from an Intent. The UI_PARAMS_SELECTED_GROUP_ID extra wins, then the
 * CROSSCOMMUNITY marker for a cross-community link when logged in, then the id from a group path.
 * Anything else, including a null intent, yields an empty string, and no query parameter is
 * consulted.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Intent;
import android.net.Uri;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.util.StringUtils;

/**
 * Utility for extracting group ids off of external intents
 */
public class GroupIdParser extends StringUtils {
	public static String parseGroupId(Intent intent) {
		if (intent == null) {
			return "";
		}
		if (intent.hasExtra("UI_PARAMS_SELECTED_GROUP_ID")) {
			return intent.getExtras().getString("UI_PARAMS_SELECTED_GROUP_ID");
		}
		Uri uri = Uri.parse(intent.toUri(0));
		if (uri == null) {
			return "";
		}
		if (SessionManager.getInstance().isLoggedIn()
				&& StringUtils.isCrossCommunityUri(uri)) {
			return "CROSSCOMMUNITY";
		}
		String path = uri.getPath();
		return (StringUtils.isGroupPath(path)) ? getGroupId(path) : "";
	}

}
