/*
 * Resolves a message id from an Intent in the same order as the conversation parser. The order is
 * the UI_PARAMS_SELECTED_MESSAGE_ID extra, then CROSSCOMMUNITY for a cross-community link while
 * logged in, then a message path, then a message_id query parameter, else an empty string.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.util.StringUtils;

/**
 * Utility for extracting message ids off of external intents
 */
public class MessageIdParser extends StringUtils {

	public static String parseMessageId(Intent intent) {
		if (intent == null) {
			return "";
		}
		// An intent with no extras Bundle goes straight to URI parsing.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("UI_PARAMS_SELECTED_MESSAGE_ID")) {
				return extras.getString("UI_PARAMS_SELECTED_MESSAGE_ID");
			}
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
		if (StringUtils.isMessagePath(path)) {
			return getMessageId(path);
		}
		if (uri.getQueryParameter("message_id") != null) {
			return uri.getQueryParameter("message_id");
		}
		return "";
	}
}
