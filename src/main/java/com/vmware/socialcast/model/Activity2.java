/*
 * Builds a Post from an activity JSON document, either by parsing a string or directly from a
 * user, a type and a message. parseJson accepts an optional "activity" wrapper and reads the
 * top-level id, verb, title, generator, published date, actor and location. It reads the content,
 * reply links, attachments and any shared message from the nested "object" section. Each Post
 * getter returns one stored field, and that field's JSON key often differs from the getter's name,
 * so the body of each getter is what defines its value. loadState becomes 1 only after a complete
 * parse, and getVersion and setVersion read and write it.
 */
package com.vmware.socialcast.model;

import android.location.Location;

import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.util.DateUtils2;
import com.vmware.socialcast.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity2 implements Post {
    private String activityId;
    private ActivityType verb;
    private User actor;
    private String title;
    private String content;
    private StreamItemType objectType;
    private String objectId;
    private String repliedToId;
    private String repliedToMessageId;
    private String repliedToType;
    private Date publishedDate;
    private List<Attachment> attachments;
    private String htmlBody;
    private Stream sharedMessage;
    private Object generator;
    private Location location;
    /**
     * Stays 0 until parseJson finishes without a JSON error, and setVersion can overwrite it with
     * any value.
     */
    private int loadState;

    @Override
    public void setVersion(int version) {
        this.loadState = version;
    }

    @Override
    public int getVersion() {
        return loadState;
    }

    @Override
    public String getTitle() {
        // Returns the object's replied_to_id; it is null when no "object" section was parsed.
        return repliedToId;
    }

    @Override
    public String getBody() {
        // Returns the object's replied_to_message_id.
        return repliedToMessageId;
    }

    @Override
    public String getBodyHtml() {
        // Returns the object's replied_to_type.
        return repliedToType;
    }

    @Override
    public String getLink() {
        // Returns the activity id, or the message argument when the second constructor was used.
        return activityId;
    }

    @Override
    public User getAuthor() {
        return actor;
    }

    @Override
    public StreamItemType getPostType() {
        return objectType;
    }

    @Override
    public String getUrl() {
        // Returns the object's content, or the type argument when the second constructor was used.
        return content;
    }

    @Override
    public String getSummary() {
        // Returns html_body, which is set only when the object section has that key.
        return htmlBody;
    }

    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public Date getCreatedAt() {
        return publishedDate;
    }

    @Override
    public String getUpdatedAt() {
        // Returns the activity's title text; it stays null when the key is absent.
        return title;
    }

    @Override
    public Stream getStream() {
        return sharedMessage;
    }

    public Activity2(String json) {
        parseJson(json);
    }

    /**
     * Creates an unparsed activity: getUrl returns the type, getLink returns the message, the
     * publish date is the moment of creation, the attachment list starts empty and loadState stays
     * 0.
     */
    public Activity2(User user, String type, String message) {
        content = type;
        activityId = message;
        actor = user;
        publishedDate = new Date();
        attachments = new ArrayList<Attachment>();
    }

    public void parseJson(String json) {
        try {
            // Null, the literal text "null" and the empty string are skipped, which leaves every
            // field unset and loadState at 0.
            if ((json != null) && (!"null".equals(json)) && (!"".equals(json))) {
                JSONObject object = new JSONObject(json);
                // Accepts both a wrapped {"activity": {...}} response and a bare activity object.
                if (object.has("activity")) {
                    object = object.getJSONObject("activity");
                }

                activityId = JsonUtils.getStringOrNull(object, "id");
                if (object.has("verb")) {
                    verb = ActivityType.fromValue(JsonUtils.getStringOrNull(object, "verb"));
                }
                if (object.has("title")) {
                    title = object.getString("title");
                }
                // A new list is made on every parse, so a repeated parseJson call does not add to
                // an earlier list; the list stays empty when there is no object section.
                attachments = new ArrayList<>();
                if (object.has("object")) {
                    JSONObject json2 = object.getJSONObject("object");
                    objectType = StreamItemType.fromValue(JsonUtils.getStringOrNull(json2, "objectType"));
                    objectId = JsonUtils.getStringOrNull(json2, "id");
                    content = JsonUtils.getStringOrNull(json2, "content");
                    if (json2.has("html_body")) {
                        htmlBody = JsonUtils.getStringOrNull(json2, "html_body");
                    }
                    repliedToId = JsonUtils.getStringOrNull(json2, "replied_to_id");
                    repliedToMessageId = JsonUtils.getStringOrNull(json2, "replied_to_message_id");
                    repliedToType = JsonUtils.getStringOrNull(json2, "replied_to_type");
                    // A non-empty attachments array wins. Otherwise an IMAGE or FILE object
                    // becomes a single attachment built from its own JSON, and any other type gets
                    // no attachment.
                    if (json2.has("attachments") && json2.getJSONArray("attachments").length() > 0) {
                        JSONArray tempAttachments = json2.getJSONArray("attachments");
                        for (int i = 0; i < tempAttachments.length(); i++) {
                            attachments.add(new Attachment(tempAttachments.getString(i), null));
                        }
                    } else if (objectType == StreamItemType.IMAGE) {
                        attachments.add(new Attachment(json2.toString(), null));
                    } else if (objectType == StreamItemType.FILE) {
                        attachments.add(new Attachment(json2.toString(), null));
                    }

                    // Some objects will not contain shared message
                    if (json2.has("shared_message") && !"null".equals(json2.getString("shared_message"))) {
                        String messageString = json2.getString("shared_message");
                        sharedMessage = new Message2(messageString);
                        ((Message2) sharedMessage).embedded = true;
                    }

                }
                // opt returns null instead of throwing when generator is missing.
                generator = object.opt("generator");
                if (object.has("published")) {
                    // DateUtils2.parseDate returns a Long of milliseconds, which is unboxed to
                    // build the Date.
                    Long publishedString = DateUtils2.parseDate(object.getString("published"));
                    publishedDate = new Date(publishedString.longValue());
                }
                if (object.has("actor")) {
                    actor = UserParser.parseUser(object.getString("actor"));
                }
                // The location object must carry numeric latitude and longitude; if either is
                // missing, a JSONException ends the parse before loadState is set.
                if (object.has("location") && object.getString("location") != null) {
                    location = new Location("Ixlerio");
                    JSONObject loc = object.getJSONObject("location");
                    location.setLatitude(loc.getDouble("latitude"));
                    location.setLongitude(loc.getDouble("longitude"));
                }
                // Reached only when nothing above threw, so the value 1 marks a fully parsed
                // activity.
                loadState = 1;
            }
        } catch (JSONException e) {
            // Parse errors are only printed. Fields read before the failure keep their values, and
            // loadState is not set.
            e.printStackTrace();
        }
    }

}
