package com.vmware.socialcast.model;

import android.net.Uri;

import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.util.DateUtils2;
import com.vmware.socialcast.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a post on Ixlerio, parsed from its JSON representation.<p>
 * 
 * Implements a {@link Stream}
 */
public class Message2 implements Stream {

	protected String id; ///< the message id
	protected String messageType; ///< the type of message i.e. OriginalMessage
	protected String title; ///< the title of the message
	protected String action; ///< the action of the message
	protected String body; ///< the body of the message
	protected String htmlBody; ///< the HTML body of the message
	protected String verb; ///< the verb of the message
	protected Uri url; ///< the url of the message
	protected Uri permalinkUrl; ///< the permalink url of the message
	protected Uri externalUrl; ///< the external url of the message
	protected Uri icon; ///< the icon associated with the message
	protected Boolean likable; ///< whether or not the current user can like this message
	protected boolean commentable; ///< whether or not the current user can comment
	protected boolean editable; ///< whether or not the current user can edit this message
	protected boolean deletable; ///< whether or not the current user can delete this message
	protected int commentsCount; ///< the number comments on the message
	protected int likesCount; ///< the number likes on the message
	protected String newGroupId; ///< the id of the group created from this message, if any
	protected User author; ///< the {@link User} author of the message
	protected List<BasicNameValuePair> tags; ///< the hashtags list of the message
	protected boolean subscribed; ///< indicate if the current user is subscribed to a post message
	protected List<Liker> likes; ///< the likes of the message
	protected Map<String, Thumbnail> mediaFiles; ///< media thumbnails, keyed by attachment id
	protected List<Attachment> attachments; ///< the attachments of the message
	protected Actor externalResources; ///< the external resource of the message
	protected Participant extensions; ///< the extension of the message
	protected Poll poll;
	protected String flag;
	protected Marker source;

	protected List<Message> groups; ///< the groups the message was posted to
	protected List<DetailedFeedItem> comments = new ArrayList<DetailedFeedItem>(); ///< the comments on the message
	protected List<GroupLike> recipients; ///< recipients for a private message
	protected Date createdAt; ///< date time when the message was created
	protected Date updatedAt; ///< date time when the message was last updated
	protected Date lastInteractedAt; ///< date time when the message was last interacted with (liked, commented, etc)

	protected Stream sharedMessage; ///< the {@link Stream} shared over

	private boolean read;
	protected boolean embedded = false; ///< set on a message parsed as the shared message of another one

	/**
	 * Constructor
	 */
	public Message2(String jsonObject) {
		// Subclass overrides of parseJson run from here, before the subclass's own field
		// initializers, so an override must not depend on subclass fields.
		parseJson(jsonObject);
	}

	@Override
	public String getSlug() {
		return messageType;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Sort order is the number of likes
	 */
	@Override
	public int getSortOrder() {
		return likesCount;
	}

	@Override
	public void setSortOrder(int order) {
		likesCount = order;
	}

	/**
	 * Title is the id
	 */
	@Override
	public String getTitle() {
		return id;
	}

	/**
	 * Return the title
	 */
	@Override
	public String getTitle2() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return body;
	}

	@Override
	public String getName() {
		return htmlBody;
	}

	@Override
	public String getIconUrl() {
		return action;
	}

	/**
	 * Return the external url
	 */
	@Override
	public Uri getImageUri() {
		return externalUrl;
	}
	
	@Override
	public Boolean getFeatured() {
		return likable;
	}
	
	@Override
	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Return the author
	 */
	@Override
	public User getOwner() {
		return author;
	}

	
	@Override
	public List<Message> getMessages() {
		return groups;
	}
	
	@Override
	public List<Attachment> getSources() {
		return attachments;
	}

	@Override
	public List<GroupLike> getSubscribers() {
		return recipients;
	}

	public void setCommentsCount(int count) {
		commentsCount = count;
	}

	@Override
	public int getCount() {
		return commentsCount;
	}

	@Override
	public List<Liker> getLikers() {
		return likes;
	}

	public List<DetailedFeedItem> getComments() {
		return comments;
	}

	public Map<String, Thumbnail> getMediaFiles() {
		return mediaFiles;
	}

	/**
	 * Return the flag id
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * Return the externalResources
	 */
	@Override
	public Actor getActor() {
		return externalResources;
	}

	/**
	 * Return the extensions
	 */
	@Override
	public Participant getAuthor() {
		return extensions;
	}

	/**
	 * @return the poll
	 */
	public Poll getPoll() {
		return poll;
	}

	/**
	 * @return the shared message, if any
	 */
	@Override
	public Stream getStream() {
		return sharedMessage;
	}

	/**
	 * Quick boolean access to whether this message was shared
	 * over by someone else.
	 *
	 * @return boolean to indicate this message is a shared one.
	 */
	public boolean hasSharedMessage() {
		return getStream() != null;
	}

	@Override
	public boolean isPrivate() {
		return read;
	}

	/**
	 * Parse the posted JSON.
	 *
	 * @param message JSON representation
	 */
	public void parseJson(String message) {

		try {
			// Null, the text "null" and the empty string leave every field at its default, with
			// comments still the empty list from its declaration.
			if ((message != null) && !"null".equals(message) && !"".equals(message)) {
				// parse the JSON
				JSONObject messageJsonObject = new JSONObject(message);

				// Handle the required fields
				id = messageJsonObject.getString("id");

				if (hasValue(messageJsonObject, "message_type")) {
					messageType = messageJsonObject.getString("message_type");
				}
				if (hasValue(messageJsonObject, "title")) {
					title = messageJsonObject.getString("title");
				}
				// Handle the optional fields
				action = messageJsonObject.optString("action");

				// A missing body, like a missing id, makes getString throw and the whole parse
				// fail with WrongObjectTypeException.
				body = messageJsonObject.getString("body");
				if (messageJsonObject.has("html_body")) {
					htmlBody = messageJsonObject.getString("html_body");
				}
				// optString yields "" for a missing key, so url, permalinkUrl and icon are set
				// even when the JSON lacks them; only externalUrl can stay null.
				url = Uri.parse(messageJsonObject.optString("url"));
				String tmp = JsonUtils.getStringOrNull(messageJsonObject, "external_url");
				if (tmp != null) externalUrl = Uri.parse(tmp);
				if (hasValue(messageJsonObject, "verb")) {
					verb = JsonUtils.getStringOrNull(messageJsonObject, "verb");
				}
				permalinkUrl = Uri.parse(messageJsonObject.optString("permalink_url"));
				icon = Uri.parse(messageJsonObject.optString("icon"));

				// optBoolean defaults to false, so the Boolean likable is never null after a
				// parse.
				likable = messageJsonObject.optBoolean("likable");

				// These flags keep false when the key is missing or null.
				if (hasValue(messageJsonObject, "commentable")) {
					commentable = messageJsonObject.optBoolean("commentable");
				}
				if (hasValue(messageJsonObject, "editable")) {
					editable = messageJsonObject.optBoolean("editable");
				}
				if (hasValue(messageJsonObject, "deletable")) {
					deletable = messageJsonObject.optBoolean("deletable");
				}

				// Both counts default to 0 when the key is missing or unreadable.
				commentsCount = messageJsonObject.optInt("comments_count");
				likesCount = messageJsonObject.optInt("likes_count");

				if (hasValue(messageJsonObject, "new_group_id")) {
					newGroupId = messageJsonObject.getString("new_group_id");
				}

				// Parse elements
				author = UserParser.parseUser(messageJsonObject.toString());

				// tags, groups, likes, mediaFiles, attachments, externalResources, extensions,
				// flag, poll and source stay null when their key is missing, null or the text
				// "null".
				if (hasValue(messageJsonObject, "tags")) {
					tags = parseTags(messageJsonObject.getJSONArray("tags"));
				}

				// Used for private messages
				recipients = parseRecipients(messageJsonObject.optJSONArray("recipients"));

				// Recipients are parsed first because comments without items receive them.
				// Comments stay empty only when the array has exactly one entry and commentsCount
				// is above 1; e.g. one comment with comments_count 5 leaves the list empty, while
				// one with comments_count 1 is parsed.
				if ((messageJsonObject.optJSONArray("comments") == null || messageJsonObject.optJSONArray("comments").length() != 1) || commentsCount <= 1) {
					comments = parseComments(messageJsonObject.optJSONArray("comments"), recipients);
				}
				if (hasValue(messageJsonObject, "groups")) {
					groups = parseGroups(messageJsonObject.optJSONArray("groups"));
				}
				// Check if current user is subscribed to thread
				if (hasValue(messageJsonObject, "subscribed")) {
					subscribed = messageJsonObject.optBoolean("subscribed");
				}
				if (hasValue(messageJsonObject, "likes")) {
					likes = parseLikes(messageJsonObject.getJSONArray("likes"));
				}
				// Media files must be parsed before attachments, since each Attachment is built
				// with getMediaFiles(); without media_files it receives null.
				if (hasValue(messageJsonObject, "media_files")) {
					mediaFiles = parseMediaFiles(messageJsonObject.optJSONArray("media_files"));
				}
				if (hasValue(messageJsonObject, "attachments")) {
					attachments = parseAttachments(messageJsonObject.optJSONArray("attachments"));
				}
				if (hasValue(messageJsonObject, "external_resources")) {
					externalResources = parseExternalResource(messageJsonObject.optJSONArray("external_resources"));
				}
				// parseExtension reads messageType, title, body and newGroupId, so this call must
				// stay after those are parsed.
				if (hasValue(messageJsonObject, "extensions")) {
					extensions = parseExtension(messageJsonObject.optJSONArray("extensions"));
				}
				// parseFlag takes the flag either as its own object or wrapped under a "flag" key.
				if (hasValue(messageJsonObject, "flag")) {
					flag = parseFlag(messageJsonObject.getString("flag"));
				}
				// Poll2 and Source also accept their object wrapped under their own key.
				if (hasValue(messageJsonObject, "poll")) {
					poll = new Poll2(messageJsonObject.getString("poll"));
				}
				if (hasValue(messageJsonObject, "source")) {
					source = new Source(messageJsonObject.getString("source"));
				}

				// Handle the required dates
				createdAt = new Date(DateUtils2.parseTimestamp(messageJsonObject.optString("created_at")));
				// updatedAt stays null when absent. lastInteractedAt below is always set: a
				// missing key gives optLong 0, i.e. Date(0), and the number is taken as
				// milliseconds rather than parsed as a timestamp string.
				if (hasValue(messageJsonObject, "updated_at")) {
					updatedAt = new Date(DateUtils2.parseTimestamp(messageJsonObject.optString("updated_at")));
				}
				// Handle the optional fields
				lastInteractedAt = new Date(messageJsonObject.optLong("last_interacted_at"));

				// The shared message is always parsed as a plain Message2 and marked embedded; a
				// shared message inside it is parsed the same way, recursively.
				if (hasValue(messageJsonObject, "shared_message")) {
					sharedMessage = new Message2(messageJsonObject.getString("shared_message"));
					((Message2) sharedMessage).embedded = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException ends here and is rethrown as WrongObjectTypeException, so the
			// constructor throws rather than returning a partly filled message.
			throw new WrongObjectTypeException("message", e);
		}

	}

	/**
	 * True only when the key exists, is not JSON null and does not read as the text "null"; e.g.
	 * {"title":"null"} counts as missing. A read error also counts as missing.
	 */
	private static boolean hasValue(final JSONObject jsonObject, final String key) {
		try {
			return jsonObject.has(key) && !jsonObject.isNull(key) && jsonObject.get(key) != null && !"null".equals(jsonObject.getString(key));
		} catch (JSONException e) {
			return false;
		}
	}


	/**
	 * Parse a JSON array of tags into name value pairs for
	 * name/url
	 *
	 * @param tags JSON representation
	 */
	protected ArrayList<BasicNameValuePair> parseTags(final JSONArray tags) {

		// create container for the tags
		final ArrayList<BasicNameValuePair> allTags = new ArrayList<BasicNameValuePair>();

		JSONObject tag;
		// loop through and create a namevaluepair from each
		for (int i = 0; i < tags.length(); i++) {
			tag = tags.optJSONObject(i);
			// A tag missing its name or url gets "" for it.
			allTags.add(new BasicNameValuePair(tag.optString("name"), tag.optString("url")));
		}

		return allTags;
	}

	/**
	 * Parse JSONArray containing all the recipients for a private message
	 * 
	 * @param recipientsJsonArray
	 * @return the users and groups among the recipients
	 */
	protected ArrayList<GroupLike> parseRecipients(final JSONArray recipientsJsonArray) {

		final ArrayList<GroupLike> allRecipients = new ArrayList<GroupLike>();
		Group2 group;
		JSONObject entity;
		String groupName;
		GroupLike group2;
		// Entries of type "User" become users; every other type becomes a Group2 whose body is set
		// to the entry's username.
		for (int j = 0; recipientsJsonArray != null && j < recipientsJsonArray.length(); j++) {
			entity = recipientsJsonArray.optJSONObject(j);
			groupName = entity.optString("username");

			try {
				// A missing type makes getString throw; that entry is dropped and the loop goes
				// on.
				if ("User".equals(entity.getString("type"))) {
					group2 = UserParser.parseUser(recipientsJsonArray.optString(j));
				} else {
					group = (Group2) GroupParser.parseGroup(recipientsJsonArray.optString(j));
					group.setBody(groupName);
					group2 = group;
				}
				allRecipients.add(group2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return allRecipients;
	}

	/**
	 * Parse a JSON array of comments into comment objects
	 *
	 * @param commentsJsonArray JSON representation
	 * @param someRecipients recipients given to comments that have none
	 */
	protected ArrayList<DetailedFeedItem> parseComments(final JSONArray commentsJsonArray, List<GroupLike> someRecipients) {

		final ArrayList<DetailedFeedItem> allComments = new ArrayList<DetailedFeedItem>();
		// A null array gives an empty list, never null.
		if (commentsJsonArray != null) {
			Comment comment;
			String commentString;
			for (int i = 0; i < commentsJsonArray.length(); i++) {
				commentString = commentsJsonArray.optString(i);
				comment = new Comment(commentString);
				if (comment.getItems() == null) {
					comment.setRecipients(someRecipients);
				}
				allComments.add(comment);
			}
		}
		return allComments;
	}

	/**
	 * Parse a JSON array of groups into group objects
	 *
	 * @param groupsJsonArray JSON representation
	 */
	protected ArrayList<Message> parseGroups(final JSONArray groupsJsonArray) {

		// create container for the groups
		final ArrayList<Message> allGroups = new ArrayList<Message>();

		for (int i = 0; i < groupsJsonArray.length(); i++) {
			allGroups.add(GroupParser.parseGroup(groupsJsonArray.optString(i)));
		}

		return allGroups;
	}

	/**
	 * Parse a JSON array of likes into like objects
	 *
	 * @param likesJsonArray JSON representation
	 */
	protected ArrayList<Liker> parseLikes(final JSONArray likesJsonArray) {

		final ArrayList<Liker> allLikes = new ArrayList<Liker>();

		Like like;
		String likeString;

		for (int i = 0; i < likesJsonArray.length(); i++) {
			likeString = likesJsonArray.optString(i);
			like = new Like(likeString);
			allLikes.add(like);
		}

		return allLikes;
	}

	/**
	 * Parse a JSON array of media files into thumbnails keyed by attachment id
	 *
	 * @param mediaJsonArray JSON representation
	 */
	protected Map<String, Thumbnail> parseMediaFiles(final JSONArray mediaJsonArray) {

		final Map<String, Thumbnail> mediaFiles = new HashMap<String, Thumbnail>();

		Thumbnail thumb;
		String thumbString;

		for (int i = 0; i < mediaJsonArray.length(); i++) {
			thumbString = mediaJsonArray.optString(i);
			thumb = new Thumbnail(thumbString);
			// Two thumbnails with the same attachment id keep only the later one.
			mediaFiles.put(thumb.getAttachmentId(), thumb);
		}

		return mediaFiles;
	}


	/**
	 * Parse a JSON array of attachments into attachment objects
	 *
	 * @param attachmentsJsonArray JSON representation
	 */
	protected ArrayList<Attachment> parseAttachments(final JSONArray attachmentsJsonArray) {

		final ArrayList<Attachment> attachments = new ArrayList<Attachment>();

		Attachment attachment;
		String attachmentString;

		for (int i = 0; i < attachmentsJsonArray.length(); i++) {
			attachmentString = attachmentsJsonArray.optString(i);
			attachment = new Attachment(attachmentString, getMediaFiles());
			attachments.add(attachment);
		}

		return attachments;
	}

	/**
	 * Parse the first of a JSON array of external resources
	 *
	 * @param externalResourcesJsonArray JSON representation
	 */
	protected Actor parseExternalResource(final JSONArray externalResourcesJsonArray) {

		// Return here if array is empty
		if (externalResourcesJsonArray.length() == 0) {
			return null;
		}

		Actor externalResource = null;
		JSONObject externalJsonObject;
		String externalResourceString;
		try {

			externalJsonObject = externalResourcesJsonArray.getJSONObject(0);
			externalResourceString = externalResourcesJsonArray.getString(0);

			// Only the first resource is used, and only one with an "oembed" key becomes an
			// OEmbed; any other gives null.
			externalResource = externalJsonObject.has("oembed") ? new OEmbed(externalResourceString) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return externalResource;
	}

	/**
	 * Parse the first of a JSON array of extensions into an extension object
	 *
	 * @param extensionsJsonArray JSON representation
	 */
	protected Participant parseExtension(final JSONArray extensionsJsonArray) {

		Participant extension = null;
		// new_group messages build their extension from the message's own fields and ignore the
		// array contents.
		if ("new_group".equals(messageType)) {
			extension = new LabeledItem(newGroupId, title, body);
		} else {

			// Return here if array is empty
			if (extensionsJsonArray.length() == 0) {
				return null;
			}

			JSONObject extensionJsonObject = null;
			String extensionString = null;

			try {
				extensionJsonObject = extensionsJsonArray.getJSONObject(0);
				extensionString = extensionsJsonArray.getString(0);
				final String extensionType = extensionJsonObject.getString("extension_type");

				// Unknown extension types give null; a missing extension_type throws, is printed
				// and also gives null. project_share_with_group and project_completed both map to
				// ProjectShareMessage.
				extension = "thanks_announcement".equals(extensionType)
							? new Thanks(extensionString)
							: "project_message".equals(extensionType)
									? new ProjectMessage(extensionString)
									: "town_hall_announcement".equals(extensionType)
											? new Event(extensionString)
											: "challenge_message".equals(extensionType)
													? new Challenge(extensionString)
													: "idea_message".equals(extensionType) ? new Idea(extensionString) : "project_share_with_group".equals(extensionType) || extensionType.equals("project_completed")
															? new ProjectShareMessage(extensionString)
															: null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return extension;
	}

	/**
	 * Returns the flag id or null; e.g. {"flag":{"id":"7"}} and {"id":"7"} both give "7", and the
	 * input "null" gives null.
	 */
	public static String parseFlag(String flagJSON) {
		String flag = null;
		if (!flagJSON.equals("null")) {
			try {
				JSONObject flagJsonObject = new JSONObject(flagJSON);
				if (hasValue(flagJsonObject, "flag")) {
					flagJsonObject = flagJsonObject.getJSONObject("flag");
				}
				if (hasValue(flagJsonObject, "id")) {
					flag = flagJsonObject.getString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Linear search returning the first comment with an equal id, or null when none matches.
	 */
	public DetailedFeedItem findComment(String id) {
		DetailedFeedItem c;
		for (Iterator<DetailedFeedItem> i = comments.iterator(); i.hasNext();) {
			c = i.next();
			if (c.getTitle().equals(id)) {
				return c;
			}
		}
		return null;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public boolean isCommentable() {
		return commentable;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @return the deletable
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * @return the subscribed
	 */
	public boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * @param subscribed the subscribed to set
	 */
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
}
