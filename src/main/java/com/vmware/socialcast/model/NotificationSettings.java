/*
 * Reads a user's notification switches from a JSON object into four booleans and returns them
 * through the Permissions accessors. Only the constructor sets them, and each starts as false, so
 * a null object or a missing key leaves that switch off.
 */
package com.vmware.socialcast.model;

import org.json.JSONObject;

/**
 * Notification settings of the user<p>
 * 
 * ex: <pre>
 * "mobile_notifications_enabled": false,
 *   "push_notifications_enabled_for_group_chat": false,
 *   "push_notification_on_chat_mention": false,
 *   "push_notification_on_group_chat_message": false
 *
 * </pre>
 *
 */
public class NotificationSettings implements Permissions {

	private boolean mobileNotificationsEnabled = false;
	private boolean pushOnChatMention = false;
	private boolean pushForGroupChat = false;
	private boolean pushOnGroupChatMessage = false;

	public NotificationSettings(JSONObject jsonObject) {

		// All four reads share one try, so a value that getBoolean cannot read as a boolean also
		// skips every read after it. For example, a bad value for the group chat key leaves both
		// later push flags false even when they are present.
		try {
		    if (jsonObject != null) {
		    	
		    	if (jsonObject.has("mobile_notifications_enabled")) {
		    		mobileNotificationsEnabled = jsonObject.getBoolean("mobile_notifications_enabled");
		    	}
		    	
		    	if (jsonObject.has("push_notifications_enabled_for_group_chat")) {
		    		pushForGroupChat = jsonObject.getBoolean("push_notifications_enabled_for_group_chat");
		    	}
		    	
		    	if (jsonObject.has("push_notification_on_chat_mention")) {
		    		pushOnChatMention = jsonObject.getBoolean("push_notification_on_chat_mention");
		    	}
		    	
		    	if (jsonObject.has("push_notification_on_group_chat_message")) {
		    		pushOnGroupChatMessage = jsonObject.getBoolean("push_notification_on_group_chat_message");
		    	}
		    }
		} catch (Exception e) {
			// Values that cannot be read keep their defaults
		}
	}

	/**
	 * Each accessor returns one stored flag, boxed: canPost gives the mobile switch, canLike the
	 * group chat switch, canComment the group chat message switch and canShare the chat mention
	 * switch.
	 */
	@Override
	public Boolean canPost() {
		return mobileNotificationsEnabled;
	}
	
	@Override
	public Boolean canLike() {
		return pushForGroupChat;
	}
	
	@Override
	public Boolean canComment() {
		return pushOnGroupChatMessage;
	}
	
	@Override
	public Boolean canShare() {
		return pushOnChatMention;
	}
}
