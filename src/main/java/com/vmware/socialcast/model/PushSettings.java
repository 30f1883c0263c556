/*
 * Holds on/off alert choices per push type, stored as 1 or 0 in a map; a type that was never set
 * counts as disabled.
 */
package com.vmware.socialcast.model;

import java.util.HashMap;

public class PushSettings {

	private final HashMap<PushType, Integer> preferences = new HashMap<PushType, Integer>();

	public PushSettings() {
	}

	/**
	 * Sets all five types, so afterwards every type has an explicit entry.
	 */
	public PushSettings(boolean pushMentions, boolean pushReplies, boolean pushAnnouncements, boolean pushConversations, boolean pushHash) {
		setPreference(PushType.MENTIONS, pushMentions);
		setPreference(PushType.REPLIES, pushReplies);
		setPreference(PushType.ANNOUNCEMENTS, pushAnnouncements);
		setPreference(PushType.CONVERSATIONS, pushConversations);
		setPreference(PushType.HASHTAG, pushHash);
	}

	public void setPreference(PushType pushType, boolean enableAlerts) {
		preferences.put(pushType, enableAlerts ? 1 : 0);
	}

	public boolean isEnabled(PushType pushType) {
		// containsKey guards the unboxing: get on an unset type returns null, and comparing that
		// to 1 would throw.
		return preferences.containsKey(pushType) && preferences.get(pushType) == 1;
	}

	public enum PushType {
		MENTIONS("push_mentions"),
		REPLIES("push_replies"),
		ANNOUNCEMENTS("push_announcements"),
		CONVERSATIONS("push_conversation_activity"),
		HASHTAG("push_hashtags");

		private final String preferenceKey;

		PushType(String preferenceKey) {
			this.preferenceKey = preferenceKey;
		}

		/**
		 * Each type prints as its preference key; for example, CONVERSATIONS prints as
		 * push_conversation_activity.
		 */
		@Override
		public String toString() {
			return preferenceKey;
		}
	}
}
