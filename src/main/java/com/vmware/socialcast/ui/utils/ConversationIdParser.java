/*
 * Resolves a conversation id from an Intent by checking four sources in order: an explicit extra,
 * a cross-community link during a logged-in session, a conversation path, and a conversation_id
 * query parameter. The first match wins, and an empty string means none was found.
 */
package com.vmware.socialcast.ui.utils;

import android.content.Intent;
import android.net.Uri;

import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.util.StringUtils;

/**
 * Utility for extracting conversation ids off of external intents
 */
public class ConversationIdParser extends StringUtils {

	public static String parseConversationId(Intent intent) {
		if (intent == null) {
			return "";
		}
		if (intent.hasExtra("UI_PARAMS_SELECTED_CONVERSATION_ID")) {
			return intent.getExtras().getString(
					"UI_PARAMS_SELECTED_CONVERSATION_ID");
		}
		// The whole intent, not only its data, is turned into a URI string, and the path and query
		// are read from that form.
		Uri uri = Uri.parse(intent.toUri(0));
		if (uri == null) {
			return "";
		}
		if (SessionManager.getInstance().isLoggedIn() && StringUtils.isCrossCommunityUri(uri)) {
			return "CROSSCOMMUNITY";
		}
		String path = uri.getPath();
		if (StringUtils.isConversationPath(path)) {
			return getConversationId(path);
		}
		if (uri.getQueryParameter("conversation_id") != null) {
			return uri.getQueryParameter("conversation_id");
		}
		return "";
	}
}
