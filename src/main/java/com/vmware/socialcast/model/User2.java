/*
 * Models a user read from JSON, either bare or wrapped in a "user" object, covering identity,
 * title, follow counts, office status, presence, avatar, contact info, custom fields, a nested
 * manager, the community's feature switches and limits, type, role and account state. The
 * constructor delegates to parseJson, which can be called again; it replaces only the fields whose
 * keys appear, plus a few it always assigns, such as id, manager, profileUri and type. Absent keys
 * keep the declared defaults, and a JSON error stops parsing with earlier fields kept.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User2 implements User {

	private String id;
	private String name;
	private String username;
	private Uri profileUri;
	private UserType type;
	private String title;
	private List<BasicNameValuePair> contactInfo;
	private Avatar avatar;
	private String followersCount;
	private String followingCount;
	private Boolean followable = false;
	private Boolean outOfOffice = false;
	private String backInOfficeOn;
	private User manager;
	private Role role;
	private List<NameValueOption> customFields;
	private String domain;
	private String communityName;
	private String subdomain;
	private String version;
	/**
	 * 104857600 is 100 × 1024 × 1024 bytes, kept unless the community object supplies its own
	 * limit.
	 */
	private long maximumAttachmentSize = 104857600L;
	private boolean attachmentsEnabled = false;
	private boolean conversationsEnabled = false;
	private boolean privateMessagesEnabled = false;
	private boolean thanksEnabled = false;
	private boolean terminated = false;
	private boolean active = true;
	private boolean inactive = false;
	private boolean groupChatEnabled = false;
	private boolean canInviteExternalContributors = false;
	private boolean flagged = false;
	private boolean presence = false;
	private boolean presenceKnown = false;
	private List<FeedItem> widgets = new ArrayList<FeedItem>();
	private String firstName;
	private List<Group> badges = new ArrayList<Group>();
	private String outOfOfficeOn;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	@Override
	public String getName2() {
		return firstName;
	}

	/**
	 * Null, empty or "null" input yields a user holding only the declared defaults.
	 */
	public User2(String userString) {
		parseJson(userString);
	}

	public void setFollowable(Boolean followable) {
		this.followable = followable;
	}

	public List<Group> getBadges() {
		return badges;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public List<FeedItem> getWidgets() {
		return widgets;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void parseJson(String json) {
		try {
			if (json == null || "null".equals(json) || "".equals(json))
				return;
			
			JSONObject userObject = new JSONObject(json);

			// Unwraps one level, so {"user":{...}} and the bare object parse the same way.
			if (userObject.has("user")) {
				userObject = userObject.getJSONObject("user");
			}

			// optString gives "" when id is missing.
			id = userObject.optString("id");

			// With neither name nor displayName, name keeps its previous value, null on a first
			// parse.
			if (userObject.has("name"))
				name = userObject.getString("name");
			else if (userObject.has("displayName"))
				name = userObject.getString("displayName");

			if (userObject.has("firstName"))
				this.firstName = userObject.getString("firstName");
			// Username hook up
			if (userObject.has("username")) {
				username = userObject.optString("username");
			}
			
			//Title hook up
			if (userObject.has("title"))
				title = userObject.getString("title");
			else if (userObject.has("description")) {
				// Description stands in for title only when title is absent, and the text "null"
				// is ignored.
				String newTitle = userObject.optString("description");
				if (!"null".equals(newTitle))
					this.title = newTitle;
			}
			//Follow hooking up
			if (userObject.has("followable"))
				this.followable = userObject.optBoolean("followable");

			if (userObject.has("followers_count"))
				followersCount = userObject.getString("followers_count");

			if (userObject.has("following_count"))
				followingCount = userObject.getString("following_count");
			
			//Out of office
			if (userObject.has("out_of_office"))
				this.outOfOffice = userObject.getBoolean("out_of_office");

			if (userObject.has("can_invite_external_contributors"))
				this.canInviteExternalContributors = userObject
						.getBoolean("can_invite_external_contributors");
			// presenceKnown records that the key was seen, separating a false presence from no
			// presence data.
			if (userObject.has("presence")) {
				this.presence = userObject.getBoolean("presence");
				this.presenceKnown = true;
			}
			
			//Manager info
			this.manager = new User2(userObject.optString("manager"));
			
			// "avatars" takes precedence over "image" when both exist.
			if (userObject.has("avatars")) {
				avatar = new Avatar(userObject.getString("avatars"));
			} else if (userObject.has("image"))
				avatar = new Avatar(userObject.getString("image"));
			backInOfficeOn = userObject.optString("back_in_office_on");
			
			outOfOfficeOn = userObject.optString("out_of_office_on");
			// A missing url gives Uri.parse an empty string, so profileUri is an empty URI rather
			// than null.
			profileUri = Uri.parse(userObject.optString("url"));
			
			// One pair per key with its optString value; contactInfo stays null when there is no
			// contact_info object.
			if (userObject.optJSONObject("contact_info") != null) {
				contactInfo = new ArrayList<BasicNameValuePair>();
				JSONObject data = userObject.optJSONObject("contact_info");
				@SuppressWarnings("unchecked")
				Iterator<String> it = data.keys();
				while (it.hasNext()) {
					String key = it.next();
					BasicNameValuePair paired = new BasicNameValuePair(key,
							data.optString(key));
					contactInfo.add(paired);
				}
			}
			if (userObject.has("custom_fields")) {
				JSONArray jsonArray = userObject.getJSONArray("custom_fields");
				customFields = new ArrayList<NameValueOption>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is passed as JSON text for NameValueOption to parse.
					NameValueOption paired = new NameValueOption(
							jsonArray.optString(i));
					customFields.add(paired);
				}
			}
			
			// Each community switch overwrites its default only when its key is present.
			JSONObject community = userObject.optJSONObject("community");
			if (community != null) {
				if (community.has("maximum_attachment_size"))
					this.maximumAttachmentSize = community.optLong("maximum_attachment_size", 104857600l);

				if (community.has("attachments_enabled"))
					this.attachmentsEnabled = community
							.getBoolean("attachments_enabled");

				if (community.has("conversations_enabled"))
					this.conversationsEnabled = community
							.getBoolean("conversations_enabled");

				if (community.has("private_messages_enabled"))
					this.privateMessagesEnabled = community
							.getBoolean("private_messages_enabled");

				if (community.has("thanks_enabled"))
					this.thanksEnabled = community.getBoolean("thanks_enabled");

				if (community.has("domain"))
					this.domain = community.getString("domain");

				if (community.has("name"))
					this.communityName = community.getString("name");

				if (community.has("subdomain"))
					subdomain = community.getString("subdomain");

				if (community.has("version"))
					version = community.getString("version");
				
				//Group chat enable or not
				if (community.has("group_chat_enabled"))
					this.groupChatEnabled = community.getBoolean("group_chat_enabled");

			}
			// Type falls back to UserType.USER when no type key is given.
			if (userObject.has("type"))
				type = UserType.fromLabel(userObject.getString("type"));
			else
				type = UserType.USER;
			// role
			if (userObject.has("role"))
				role = Role.fromValue(userObject.getString("role"));
			// terminated
			if (userObject.has("terminated"))
				this.terminated = userObject.getBoolean("terminated");

			// active
			if (userObject.has("active"))
				this.active = userObject.getBoolean("active");
			// inactive
			if (userObject.has("inactive"))
				this.inactive = userObject.getBoolean("inactive");
			// Preferences are parsed but not kept
			if (userObject.has("preferences")) {
				JSONObject jsonObject = userObject.optJSONObject("preferences");
				new NotificationSettings(jsonObject);
			}

		} catch (JSONException e) {
			// Errors are printed and swallowed, leaving a partly filled user.
			e.printStackTrace();
		}
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	// username
	public String getUsername() {
		return this.username;
	}

	@Override
	public List<BasicNameValuePair> getParams() {
		// Returns the contact_info pairs, or null when none were parsed.
		return contactInfo;
	}

	public Boolean getFollowable() {
		return followable;
	}

	/**
	 * @return the avatar
	 */
	@Override
	public Avatar getProfile() {
		return avatar;
	}

	/**
	 * @return the out of office flag
	 */
	@Override
	public Boolean isOutOfOffice() {
		return outOfOffice;
	}

	public String getBackInOfficeOn() {
		return backInOfficeOn;
	}

	@Override
	public Boolean isTerminated() {
		return terminated;
	}

	@Override
	public Boolean isActive() {
		return active;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String getGroupName() {
		return username;
	}

	@Override
	public String getJobTitle() {
		return this.title;
	}

	public void setPresence(boolean presence) {
		this.presence = presence;
	}

	@Override
	public UserType getUserType() {
		return this.type;
	}

	@Override
	public Role getRole() {
		return this.role;
	}

	@Override
	public boolean isGroupChatEnabled() {
		return groupChatEnabled;
	}

	public boolean canInviteExternalContributors() {
		return canInviteExternalContributors;
	}

	@Override
	public boolean isReadOnly() {
		// Returns the presence flag, true only after "presence": true was parsed or
		// setPresence(true) was called.
		return presence;
	}

	@Override
	public boolean isHidden() {
		// Returns presenceKnown, true once any presence key was parsed whatever its value;
		// setPresence does not change it.
		return presenceKnown;
	}

	public boolean isDisabled() {
		// Reflects only the inactive key; it is set independently of the active flag.
		return inactive;
	}

	public String getOutOfOfficeOn() {
		return outOfOfficeOn;
	}
}
