/*
 * Represents a comment parsed from a JSON object and exposes it through DetailedFeedItem: the
 * comment id is returned as the title, the text as the subtitle, the HTML body as the link and the
 * author as the details. parseJson fills the scalar fields with opt reads, then reads recipients,
 * likes, media files and attachments, and finally the first external resource. Media files are
 * parsed before attachments so that the thumbnail map can be handed to each Attachment. JSON
 * errors are printed and swallowed, so bad input gives a partly filled comment instead of an
 * exception.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import com.vmware.socialcast.util.DateUtils2;
import com.vmware.socialcast.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements DetailedFeedItem {
    private String commentId;
    private String text;
    private String htmlBody;
    private Uri url;
    private int likesCount;
    private Date createdDate;
    /**
     * Boxed flags: they stay null when the parse was skipped or stopped before they were read.
     */
    private Boolean editable;
    private Boolean deletable;
    private Boolean likable;
    private User author;
    private List<Liker> likes;
    private List<Attachment> attachments;
    private Map<String, Thumbnail> mediaFiles;
    private Actor externalResource;
    private Date updatedDate;
    private List<GroupLike> recipients;

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setLikable(Boolean likable) {
        this.likable = likable;
    }

    public Comment(String json) {
        parseJson(json);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getTitle()
     */

    @Override
    public String getTitle() {
        return commentId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getSubtitle()
     */

    @Override
    public String getSubtitle() {
        return text;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getLink()
     */

    @Override
    public String getLink() {
        return htmlBody;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getThumbnailUri()
     */

    @Override
    public Uri getThumbnailUri() {
        return url;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getDetails()
     */

    @Override
    public User getDetails() {
        return author;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.vmware.socialcast.model.DetailedFeedItem#getCreatedAt()
     */

    @Override
    public Date getCreatedAt() {
        return createdDate;
    }

    public Boolean isEditable() {
        return editable;
    }

    public Boolean isDeletable() {
        return deletable;
    }

    public Boolean isLikable() {
        return likable;
    }

    public List<Liker> getLikes() {
        return likes;
    }

    public int getLikesCount() {
        return likesCount;
    }


    @Override
    public List<Attachment> getSources() {
        return attachments;
    }

    @Override
    public Actor getActor() {
        return externalResource;
    }

    public void setRecipients(List<GroupLike> recipients) {
        this.recipients = recipients;
    }

    @Override
    public List<GroupLike> getItems() {
        return recipients;
    }

    @Override
    public Participant getAuthor() {
        return null;
    }

    protected void parseJson(String json) {
        try {
            // Null, "null" and empty input are skipped, and every field stays unset.
            if ((json != null) && (!"null".equals(json)) && (!"".equals(json))) {
                JSONObject object = new JSONObject(json);
                // opt reads do not throw, so a missing id or text becomes an empty string instead
                // of null.
                commentId = object.optString("id");
                text = object.optString("text");
                if (object.has("html_body")) {
                    htmlBody = object.getString("html_body");
                }
                // A missing url gives Uri.parse of an empty string, so getThumbnailUri still
                // returns a Uri object after a parse.
                url = Uri.parse(object.optString("url"));
                this.likesCount = object.optInt("likes_count");
                editable = object.optBoolean("editable");
                deletable = object.optBoolean("deletable");
                likable = object.optBoolean("likable");
                // The author is built from the text of the nested user value; a missing user
                // passes an empty string to User2.
                author = new User2(object.optString("user"));
                createdDate = new Date(DateUtils2.parseDate(object.optString("created_at")));
                // updated_at is parsed only when it is present and not null; otherwise updatedDate
                // stays null.
                if (hasNonNullField(object, "updated_at")) {
                    updatedDate = new Date(DateUtils2.parseDate(object.optString("updated_at")));
                }

                // Unlike the lists below, recipients is not guarded: a missing key makes
                // optJSONArray give null, and that null is passed to JsonUtils.parseGroupLikes.
                recipients = JsonUtils.parseGroupLikes(object.optJSONArray("recipients"));
                if (hasNonNullField(object, "likes")) {
                    likes = parseLikes(object.optJSONArray("likes"));
                }
                if (hasNonNullField(object, "media_files")) {
                    mediaFiles = parseMediaFiles(object.optJSONArray("media_files"));
                }
                if (hasNonNullField(object, "attachments")) {
                    // mediaFiles is still null here when media_files was absent, and that null is
                    // passed to each Attachment.
                    attachments = parseAttachments(object.optJSONArray("attachments"), mediaFiles);
                }
                // The null check inside parseExternalResource covers a missing external_resources
                // key.
                externalResource = parseExternalResource(object.optJSONArray("external_resources"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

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
     * Keys each Thumbnail by its attachment id, so a duplicate id keeps only the later entry.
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

    protected ArrayList<Attachment> parseAttachments(JSONArray attachmentsArray, Map<String, Thumbnail> thumbnails) {
        ArrayList<Attachment> attachmentsList = new ArrayList<Attachment>();

        for (int i = 0; i < attachmentsArray.length(); i++) {
            String json = attachmentsArray.optString(i);
            Attachment attachment = new Attachment(json, thumbnails);
            attachmentsList.add(attachment);
        }
        return attachmentsList;
    }

    /**
     * True only when the key exists, is not JSON null and does not read as the text "null":
     * {"likes": null} and {"likes": "null"} both give false. Any JSONException also counts as
     * false.
     */
    private static boolean hasNonNullField(JSONObject data, String key) {
        boolean result = false;
        try {
            result = data.has(key) && !data.isNull(key) && (data.get(key) != null) && !"null".equals(data.getString(key));

        } catch (JSONException e) {
            result = false;
        }
        return result;
    }

    /**
     * Looks only at the first element and returns an OEmbed when it has an oembed key; a null or
     * empty array, or any other case, gives null.
     */
    protected Actor parseExternalResource(JSONArray externalResourcesArray) {
        Actor resource = null;
        try {
            if ((externalResourcesArray !=null) && (externalResourcesArray.length() != 0)) {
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


}
