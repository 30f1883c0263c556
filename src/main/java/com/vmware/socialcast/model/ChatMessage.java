/*
 * Represents one chat message parsed from JSON and exposes it through GroupRef, where interface
 * getters return message fields under other names: getTitle gives the id, getSubtitle the body,
 * getName the HTML body and getSortOrder the likes count. parseJson first reads the required id
 * and body and the scalar flags. It then fills tags, recipients, group, likes, media files,
 * attachments, the external resource, flag, source and dates, plus an embedded shared message and
 * an optional referenced comment or social object. After parsing it marks whether the cached
 * current user liked the message and sets loadState to 1. Messages sort by creation date, and two
 * messages are equal when their ids match.
 */
package com.vmware.socialcast.model;

import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.util.DateUtils2;
import com.vmware.socialcast.util.JsonUtils;
import com.vmware.socialcast.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for a chat message
 */
public class ChatMessage implements  GroupRef, Comparable {
    protected String messageId;
    protected String body;
    protected boolean likable;
    private boolean deletable;
    /**
     * Holds likes_count, and setSortOrder and getSortOrder also read and write it.
     */
    protected int likesCount;
    protected User author;
    protected Date createdDate;
    protected List<BasicNameValuePair> tags;
    protected Map<String,Thumbnail> mediaFiles;
    protected List<Attachment> attachments;
    protected Uri externalUrl;
    protected String htmlBody;
    protected String title;
    protected Date updatedDate;
    protected Marker source;
    protected Date lastInteractedAt;
    protected List<Liker> likes;
    protected Stream referencedObject;
    protected DetailedFeedItem referencedComment;
    protected List<GroupLike> recipients;
    protected Actor externalResource;
    protected String flag;
    protected Message group;
    /**
     * Becomes 1 once parseJson completes; setLoadState can also set it directly.
     */
    private int loadState;
    private int position;
    private List<String> extras;
    private boolean likedByMe;

    protected boolean dirty = false;
    protected Stream sharedMessage;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a ChatMessage.
        return compareByDate((ChatMessage) o);
    }

    public void setExtras(List<String> extras) {
        this.extras = extras;
    }

    public List<String> getExtras() {
        return extras;
    }

    public ChatMessage(String json) {
        parseJson(json);
    }

    /**
     * Builds a locally created message without an id, so equals matches it only to itself and
     * hashCode returns 0; its creation date is the moment of construction.
     */
    public ChatMessage(String body, Message group, long timestamp) {
        this.body = body;
        this.group = group;
        this.timestamp = timestamp;
        createdDate = new Date();
    }

    /**
     * Same as the previous constructor, and it also stores the extras list.
     */
    public ChatMessage(String body, Message group, long timestamp, List<String> extras) {
        this.body = body;
        this.group = group;
        this.timestamp = timestamp;
        createdDate = new Date();
        this.extras = extras;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.likesCount = sortOrder ;
    }

    @Override
    public String getTitle() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Set only by the local constructors; parsed messages leave it at 0.
     */
    protected long timestamp;
    @Override
    public String getSubtitle() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getName() {
        return htmlBody;
    }

    @Override
    public Boolean getFeatured() {
        return likable;
    }

    @Override
    public Date getCreatedAt() {
        return createdDate;
    }

    @Override
    public User getOwner() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    @Override
    public List<Attachment> getSources() {
        return attachments;
    }

    //Return the GroupLike which is common interface b/w Group and User
    @Override
    public List<GroupLike> getSubscribers() {
        return recipients;
    }


    @Override
    public List<Liker> getLikers() {
        return likes;
    }

    @Override
    public int getSortOrder() {
        return likesCount;
    }

    public Map<String, Thumbnail> getMediaFiles() {
        return mediaFiles;
    }

    public String getFlag() {
        return flag;
    }

    @Override
    public String getSlug() {
        // Every chat message returns the same constant slug.
        return "chat";
    }

    @Override
    public Actor getActor() {
        return externalResource;
    }

    public boolean isDeletable() {
        return deletable;
    }

    @Override
    public boolean isEnabled() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public void parseJson(String json) {
        try {
            // Null, "null" and empty input leave the message unparsed with loadState 0, and no
            // exception is thrown.
            if ((json != null) && (!"null".equals(json)) && (!"".equals(json))) {
                JSONObject object = new JSONObject(json);
                // id and body are required: getString throws when either is missing, and the catch
                // below turns that into WrongObjectTypeException.
                messageId = object.getString("id");
                body = object.getString("body");
                likable = object.optBoolean("likable");
                deletable = object.optBoolean("deletable");
                likesCount = object.optInt("likes_count");
                if (object.has("html_body")) {
                    htmlBody = object.getString("html_body");
                }
                if (object.has("title")) {
                    title = object.getString("title");
                }
                // The author is parsed from the whole message object, not from a nested user key.
                author = UserParser.parseUser(object.toString());
                if (JsonUtils.hasValue(object, "tags")) {
                    tags = parseTags(object.getJSONArray("tags"));
                }

                // optJSONArray gives null for a missing or non-array value, which leaves
                // recipients null.
                JSONArray recipientsArray = object.optJSONArray("recipients");
                if (recipientsArray != null) {
                    recipients = parseRecipients(recipientsArray);
                }

                if (JsonUtils.hasValue(object, "group")) {
                    group = GroupParser.parseGroup(object.getString("group"));
                }
                if (JsonUtils.hasValue(object, "likes")) {
                    likes = parseLikes(object.getJSONArray("likes"));
                }
                // Media files must be parsed before attachments, because parseAttachments reads
                // them back through getMediaFiles to pair thumbnails with attachments.
                if (JsonUtils.hasValue(object, "media_files")) {
                    mediaFiles = parseMediaFiles(object.optJSONArray("media_files"));
                }
                if (JsonUtils.hasValue(object, "attachments")) {
                    attachments = parseAttachments(object.optJSONArray("attachments"));
                }

                if (JsonUtils.hasValue(object, "external_resources")) {
                    externalResource = parseExternalResource(object.optJSONArray("external_resources"));
                }
                String externalUrlValue = JsonUtils.getStringOrNull(object, "external_url");
                if (externalUrlValue != null) {
                    externalUrl = Uri.parse(externalUrlValue);
                }

                if (JsonUtils.hasValue(object,"flag")) {
                    flag = parseFlagId(object.getString("flag"));
                }
                if (JsonUtils.hasValue(object,"source")) {
                    source = new Source(object.getString("source"));
                }
                // Unlike updated_at, created_at is not checked for presence before it is parsed.
                createdDate = new Date(DateUtils2.parseDate(object.optString("created_at")));
                if (JsonUtils.hasValue(object, "updated_at")) {
                    updatedDate = new Date(DateUtils2.parseDate(object.optString("updated_at")));
                }
                // last_interacted_at is read as a raw millisecond count; when it is missing,
                // optLong gives 0, which is the epoch.
                lastInteractedAt = new Date(object.optLong("last_interacted_at"));

                if (JsonUtils.hasValue(object,"shared_message")) {
                    sharedMessage =new Message2(object.getString("shared_message"));
                    ((Message2)sharedMessage).embedded = true;
                }

                //A message can reference another object or comment
                if (JsonUtils.hasValue(object,"message_reference")) {
                    JSONObject referenceJson = object.getJSONObject("message_reference");
                    // referenceType is an instance field, so a type from an earlier parse stays in
                    // place when this reference has no in_reference_to_type.
                    if (JsonUtils.hasValue(referenceJson,"in_reference_to_type")) {
                        referenceType = referenceJson.getString("in_reference_to_type");
                    }
                    if (JsonUtils.hasValue(referenceJson,"in_reference_to")) {
                        // Only the types Comment and SocialObject are recognized; any other type
                        // leaves both referenced fields null.
                        if ("Comment".equals(referenceType)) {
                            referencedComment = new Comment(referenceJson.getString("in_reference_to"));
                        } else if ("SocialObject".equals(referenceType)) {
                            referencedObject = new Message2(referenceJson.getString("in_reference_to"));
                        }
                    }
                }
                // Must run after likes is filled, because it walks getLikers.
                checkLikedByCurrentUser();
                loadState = 1;
            }
        } catch (JSONException e) {
            // Any JSON error is logged together with the raw input and rethrown as
            // WrongObjectTypeException, so constructor callers see the failure; fields set before
            // the error keep their values.
            e.printStackTrace();

            Logger.logError(Message2.class.getSimpleName(), json);
            throw new WrongObjectTypeException("message", e);
        }
    }

    private String referenceType;

    /**
     * Turns each tag object into a name/url pair; optString gives an empty string for a missing
     * name or url.
     */
    protected ArrayList<BasicNameValuePair> parseTags(JSONArray tagsArray) {
        JSONObject tagJson;
        ArrayList<BasicNameValuePair> tagsList = new ArrayList<BasicNameValuePair>();

        for (int i = 0; i < tagsArray.length(); i++) {
            tagJson = tagsArray.optJSONObject(i);
            tagsList.add(new BasicNameValuePair(tagJson.optString("name"), tagJson.optString("url")));
        }

        return tagsList;
    }

    /**
     * An entry with type "User" is parsed as a user. Any other type is cast to Group2 and given the
     * entry's "username" as its body. An entry without "type" is skipped, and the rest are still
     * read.
     */
    protected ArrayList<GroupLike> parseRecipients(JSONArray recipientArray) {
        ArrayList<GroupLike> recipientsList = new ArrayList<GroupLike>();
        for (int i =0; i<recipientArray.length(); i++) {
            JSONObject json = recipientArray.optJSONObject(i);
            String body = json.optString("username");
            try {
            String type = json.getString("type");
            if("User".equals(type)) {
                // The parser receives the whole entry's JSON text, not only the fields read above.
                recipientsList.add(UserParser.parseUser(recipientArray.optString(i)));
            } else {
                Group2 group = (Group2) GroupParser.parseGroup(recipientArray.optString(i));
                group.setBody(body);
                recipientsList.add(group);
               }
            } catch (JSONException e) {
            e.printStackTrace();
            }
        }

        return recipientsList;
    }

    /**
     * Passes each element's JSON text to the Like constructor, keeping the array order.
     */
    protected ArrayList<Liker> parseLikes(JSONArray likesArray) {
        ArrayList<Liker> likesList = new ArrayList<Liker>();

        for (int i = 0; i < likesArray.length(); i++) {
            String json = likesArray.optString(i);
            Like like = new Like(json);
            likesList.add(like);
        }
        return likesList;
    }

    /**
     * Keys each Thumbnail by its attachment id, so when two entries share an id only the later one
     * is kept.
     */
    protected Map<String, Thumbnail> parseMediaFiles(JSONArray mediaFilesArray) {
        Map<String, Thumbnail> mediaFilesMap = new HashMap<String, Thumbnail>();

        for (int i = 0; i < mediaFilesArray.length(); i++) {
            String json = mediaFilesArray.optString(i);
            Thumbnail thumbnail = new Thumbnail(json);
            mediaFilesMap.put(thumbnail.getAttachmentId(), thumbnail);
        }
        return mediaFilesMap;
    }

    /**
     * Each Attachment gets the map built by parseMediaFiles, or null when the message had no
     * media_files.
     */
    protected ArrayList<Attachment> parseAttachments(JSONArray attachmentsArray) {
        ArrayList<Attachment> attachmentsList = new ArrayList<Attachment>();

        for (int i = 0; i < attachmentsArray.length(); i++) {
            String json = attachmentsArray.optString(i);
            Attachment attachment = new Attachment(json, getMediaFiles());
            attachmentsList.add(attachment);
        }
        return attachmentsList;
    }


    /**
     * Only the first external resource is examined, and it becomes an OEmbed only when it has an
     * oembed key. An empty array, a first element without oembed, or a JSON error gives null.
     */
    protected Actor parseExternalResource(JSONArray externalResourcesArray) {
        Actor resource = null;
        try {
            if (externalResourcesArray.length() != 0) {
                JSONObject json = externalResourcesArray.getJSONObject(0);
                String jsonString = externalResourcesArray.getString(0);
                if (json.has("oembed")) {
                    resource = new OEmbed(jsonString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Accepts either {"flag": {"id": ...}} or a bare {"id": ...} and returns the id. It returns
     * null for the text "null", for a missing id or for malformed JSON.
     */
    public static String parseFlagId(String json){
        String flagId = null;
        if (!json.equals("null")) {
            try {

                JSONObject object = new JSONObject(json);
                if(JsonUtils.hasValue(object, "flag")) {
                    object = object.getJSONObject("flag");
                }
                if(JsonUtils.hasValue(object, "id")) {
                    flagId = object.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return flagId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Sets likedByMe when any liker's user id equals the cached current user's id. It never clears
     * the flag, and it does nothing when there is no current user or no likes list.
     */
    private void checkLikedByCurrentUser() {
        User2 owner = CacheManager.getInstance().getCurrentUser();
        if (owner != null && getLikers() != null) {
            for (Liker liker : getLikers()) {
                User likerUser = liker.getUser();
                if (likerUser.getId().equals(owner.getId())) {
                    setLikedByMe(true);
                }
            }
        }
    }

    @Override
    public Message getGroup() {
        return group;
    }

    @Override
    public String getTitle2(){
        return title;
    }

    /**
     * Fixed values: a chat message has no icon, is never private or commentable, and reports no
     * participant author.
     */
    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }

    @Override
    public boolean isCommentable() {
        return false;
    }

    @Override
    public Participant getAuthor() {
        return null;
    }

    @Override
    public Stream getStream() {
        return sharedMessage;
    }

    public boolean hasSharedMessage() {
        return getStream() != null;
    }

    public Stream getReferencedObject() {
        return referencedObject;
    }

    public boolean hasReferencedObject() {
        return referencedObject != null;
    }

    public DetailedFeedItem getReferencedComment() {
        return referencedComment;
    }

    public boolean hasReferencedComment() {
        return referencedComment != null;
    }

    /**
     * A chat message keeps no count or message list.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public List<Message> getMessages() {
        return null;
    }

    @Override
    public Uri getImageUri() {
        return externalUrl;
    }

    /**
     * Returns 0 when either date is missing, so such messages tie in sorting. Otherwise the
     * earlier date comes first: a message created at 10:00 compared with one created at 10:05
     * gives a negative result.
     */
    public int compareByDate(ChatMessage message) {
        if (getCreatedAt() == null || message.getCreatedAt() == null ) {
        return 0;
        }
        return getCreatedAt().compareTo(message.getCreatedAt());
    }

    @Override
    public boolean equals(Object o) {
        // Note that this also returns false for nulls
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage other = (ChatMessage) o;
        // Two distinct objects are equal only when both carry the same non-null id, for example
        // two parses of {"id":"42",...}. A message without an id equals only itself.
        return other == this || (other.getTitle() != null && other.getTitle().equals(messageId));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null or empty id hashes to 0, and any other id uses its own hash.
        return TextUtils.isEmpty(messageId) ? 0 : messageId.hashCode();
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadStateValue) {
        loadState = loadStateValue;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
