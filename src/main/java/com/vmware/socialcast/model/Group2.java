/*
 * Parses a group's JSON into a model exposed through the Message interface, and packs part of it
 * into an Android Parcel. The JSON constructor creates the lists and then calls populateFromJson,
 * which fills the fields key by key. The interface methods then read and write those fields, many
 * under names unrelated to the field they use. writeToParcel and CREATOR must handle the same
 * fields in the same order, and only that subset survives a parcel round trip.
 */
package com.vmware.socialcast.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vmware.socialcast.util.JsonUtils;

public class Group2 implements Message {
    /**
     * Rebuilds a group from a parcel in exactly the order writeToParcel wrote it: two strings,
     * eight boolean bytes, then the tags and admin id lists, with any nonzero byte read as true.
     * Fields not in the parcel keep the no-argument constructor's defaults: null id and name, zero
     * counts, and canJoin and canLeave true.
     */
    public static final Parcelable.Creator<Message> CREATOR =
        new Parcelable.Creator<Message>() {
            public Message createFromParcel(Parcel parcel) {
                // Uses the no-argument constructor because it creates the tags and adminIds lists
                // that readStringList fills in place.
                Group2 group = new Group2();
                group.groupName = parcel.readString();
                group.slug = parcel.readString();
                group.canInvite = parcel.readByte() != 0;
                group.canDelete = parcel.readByte() != 0;
                group.canShare = parcel.readByte() != 0;
                group.canEdit = parcel.readByte() != 0;
                group.chatEnabled = parcel.readByte() != 0;
                group.postEnabled = parcel.readByte() != 0;
                group.externalContributor = parcel.readByte() != 0;
                group.oneToOneChat = parcel.readByte() != 0;
                parcel.readStringList(group.tags);
                parcel.readStringList(group.adminIds);
                return group;
            }

            public Group2[] newArray(int size) {
                return new Group2[size];
            }
        };
    protected Date chatsLastViewedAt;
    protected int unreadChatsCount;
    protected boolean canRequestMembership;
    protected boolean canCancelMembershipRequest;
    private List<String> adminIds = new ArrayList<>();
    private List<FeedItem> members;
    private List<FeedItem> managers;
    private String id;
    private String name;
    private String groupName;
    private String description;
    private String roleKey;
    private boolean privateGroup;
    /**
     * Both start true, so they stay true when the JSON omits can_join or can_leave.
     */
    private boolean canLeave = true;
    private boolean canJoin = true;
    private GroupState state;
    private boolean externalContributor;
    private GroupPermission permission;
    private String postStreamId;
    private String chatStreamId;
    private int memberCount;
    private ArrayList<String> tags;
    private Avatar avatars;
    private boolean chatEnabled;
    private boolean postEnabled;
    private boolean oneToOneChat;
    private boolean pushOnChatMention;
    private boolean pushOnGroupChatMessage;
    private boolean pushNotificationsEnabled;
    private boolean ruleManaged;
    private String slug;
    private int position;
    private Uri url;
    private boolean canInvite;
    private boolean canDelete;
    private boolean canShare;
    private boolean canEdit;
    private boolean canAdminister;

    /**
     * Creates every list so the getters, setSummary and the parcel reader get a list rather than
     * null.
     */
    public Group2() {
        members = new ArrayList<FeedItem>();
        managers = new ArrayList<FeedItem>();
        adminIds = new ArrayList<String>();
        tags = new ArrayList<String>();
    }

    /**
     * Builds the lists before parsing, because populateFromJson clears and refills adminIds and
     * the getters hand the lists out directly.
     */
    public Group2(String json) {
        if (members == null) {
            members = new ArrayList<FeedItem>();
        }
        if (managers == null) {
            managers = new ArrayList<FeedItem>();
        }
        if (adminIds == null) {
            adminIds = new ArrayList<String>();
        }
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        populateFromJson(json);
    }

    /**
     * isSticky reports the post_enabled flag and isMuted the chat_enabled flag; setCollapsed and
     * setFeatured write the same two fields.
     */
    @Override
    public boolean isSticky() {
        return this.postEnabled;
    }

    @Override
    public boolean isMuted() {
        return this.chatEnabled;
    }

    /**
     * Overwrites the group id that getId returns.
     */
    @Override
    public void setSubject(String subject) {
        this.id = subject;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPreview() {
        return this.description;
    }

    @Override
    public GroupState getVisibility() {
        return this.state;
    }

    @Override
    public GroupPermission getKind() {
        return this.permission;
    }

    @Override
    public Avatar getExtras() {
        return this.avatars;
    }

    @Override
    public boolean isArchived() {
        return this.privateGroup;
    }

    /**
     * Skips null, the literal text "null" and the empty string, leaving the fields as they were. A
     * body wrapped as {"group": {...}} is unwrapped first, so the bare and wrapped forms parse the
     * same.
     */
    public void populateFromJson(String serialized) {
        // Any JSONException, from a malformed body or from a getter such as getJSONArray meeting
        // the wrong type, stops parsing where it occurs; fields set before it keep their new
        // values and the error is only printed.
        try {
            if ((serialized != null) && !("null".equals(serialized)) && !("".equals(serialized))) {
                JSONObject json = new JSONObject(serialized);
                if (json.has("group")) {
                    json = json.getJSONObject("group");
                }
                // These three are always assigned: a missing key gives the empty string from
                // optString, not null, and overwrites any earlier value.
                this.id = json.optString("id");
                this.name = json.optString("name");
                this.groupName = json.optString("groupname");
                // From here on, keys are read only when present, so a second call keeps the old
                // values of keys the new JSON lacks.
                if (json.has("description")) {
                    this.description = json.optString("description");
                }
                if (json.has("external_contributor")) {
                    this.externalContributor = json.optBoolean("external_contributor", false);
                }
                // Parsed even when the key is absent, giving a Uri of the empty string rather than
                // null.
                this.url = Uri.parse(json.optString("url"));
                if (json.has("state")) {
                    // Matches the constant name ignoring case; an unrecognised value sets the
                    // field to null.
                    this.state = GroupState.fromValue(json.optString("state"));
                }
                if (json.has("permission")) {
                    this.permission = GroupPermission.fromValue(json.optString("permission"));
                }
                if (json.has("chat_stream_id")) {
                    this.chatStreamId = JsonUtils.getString(json, "chat_stream_id");
                }
                if (json.has("post_stream_id")) {
                    this.postStreamId = JsonUtils.getString(json, "post_stream_id");
                }

                if (json.has("avatars")) {
                    this.avatars = new Avatar(json.getString("avatars"));
                }
                if (json.has("chats_last_viewed_at")) {
                    // The value is epoch seconds; 0 or a non-numeric value means never viewed and
                    // becomes null. Otherwise it is scaled to milliseconds in long arithmetic, so
                    // 90 becomes a Date at 90000 ms.
                    if (json.optInt("chats_last_viewed_at") == 0) {
                        this.chatsLastViewedAt = null;
                    } else {
                        this.chatsLastViewedAt = new Date(json.optInt("chats_last_viewed_at") * 1000L);
                    }
                }

                if (json.has("unread_chats_count")) {
                    this.unreadChatsCount = json.optInt("unread_chats_count");
                }

                if (json.has("member_count")) {
                    this.memberCount = json.optInt("member_count");
                }
                if (json.has("admin_ids")) {
                    JSONArray adminIdsArray;
                    // Clears before filling, so repeated parsing replaces the admin ids rather
                    // than appending; entries keep array order, duplicates included.
                    adminIds.clear();
                    adminIdsArray = json.getJSONArray("admin_ids");
                    for (int i = 0; i < adminIdsArray.length(); i++) {
                        adminIds.add(adminIdsArray.getString(i));
                    }
                }
                // Each optBoolean fallback applies only when the key holds neither a boolean nor a
                // "true"/"false" string: can_join, can_leave and private fall back to true, the
                // rest to false.
                if (json.has("can_join")) {
                    this.canJoin = json.optBoolean("can_join", true);
                }
                if (json.has("can_leave")) {
                    this.canLeave = json.optBoolean("can_leave", true);
                }

                if (json.has("chat_enabled")) {
                    this.chatEnabled = json.optBoolean("chat_enabled", false);
                }
                if (json.has("post_enabled")) {
                    this.postEnabled = json.optBoolean("post_enabled", false);
                }
                if (json.has("private")) {
                    this.privateGroup = json.optBoolean("private", true);
                }
                if (json.has("role_key")) {
                    this.roleKey = json.optString("role_key");
                }
                if (json.has("can_request_membership")) {
                    this.canRequestMembership = json.optBoolean("can_request_membership", false);
                }
                if (json.has("can_cancel_membership_request")) {
                    this.canCancelMembershipRequest = json.optBoolean("can_cancel_membership_request", false);
                }
                if (json.has("can_administer")) {
                    this.canAdminister = json.optBoolean("can_administer", false);
                }
                if (json.has("one_to_one_chat_group")) {
                    this.oneToOneChat = json.optBoolean("one_to_one_chat_group", false);
                }
                if (json.has("push_notification_on_chat_mention")) {
                    this.pushOnChatMention = json.optBoolean("push_notification_on_chat_mention", false);
                }
                if (json.has("push_notification_on_group_chat_message")) {
                    this.pushOnGroupChatMessage = json.optBoolean("push_notification_on_group_chat_message", false);
                }
                if (json.has("push_notifications_enabled")) {
                    this.pushNotificationsEnabled = json.optBoolean("push_notifications_enabled", false);
                }
                if (json.has("rule_managed")) {
                    this.ruleManaged = json.optBoolean("rule_managed", false);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the external contributor flag, which setLocked writes.
     */
    @Override
    public boolean isDeleted() {
        return this.externalContributor;
    }

    @Override
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * Returns the same groupname value as getGroupName, and setBody replaces it for both.
     */
    @Override
    public String getTimestampText() {
        return this.groupName;
    }

    @Override
    public void setBody(String body) {
        this.groupName = body;
    }

    /**
     * Returns the live members list, so changes by the caller alter this group.
     */
    @Override
    public List<FeedItem> getRecipients() {
        return this.members;
    }

    /**
     * Reports member_count from the JSON, not the size of the members list.
     */
    @Override
    public int getCount() {
        return this.memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Exposes the admin id list itself rather than the tags field; changes by the caller alter
     * this group and what writeToParcel writes.
     */
    @Override
    public List<String> getTags() {
        return this.adminIds;
    }

    /**
     * Removes the first admin id equal to the given string, if any; further equal entries remain.
     */
    @Override
    public void setSummary(String summary) {
        if ((adminIds != null) && (adminIds.size() != 0)) {
            adminIds.remove(summary);
        }
    }

    /**
     * Appends without checking for duplicates, so the same id can appear twice.
     */
    public void addAdminId(String adminId) {
        if (adminIds != null) {
            adminIds.add(adminId);
        }
    }

    /**
     * isNotified and isUnread report canJoin and canLeave; setHidden and setDeleted write them.
     */
    @Override
    public boolean isNotified() {
        return this.canJoin;
    }

    @Override
    public boolean isUnread() {
        return this.canLeave;
    }

    public int getPosition2() {
        return this.position;
    }

    /**
     * position is written here and read only through getPosition2; getPosition returns the unread
     * chat count instead.
     */
    @Override
    public void setPriority(int priority) {
        this.position = priority;
    }

    /**
     * Returns the chats-last-viewed Date, which is null when the JSON held 0 or lacked the key.
     */
    @Override
    public Date getCreatedAt() {
        return this.chatsLastViewedAt;
    }

    @Override
    public int getPosition() {
        return this.unreadChatsCount;
    }

    public void setUnreadChatsCount(int unreadChatsCount) {
        this.unreadChatsCount = unreadChatsCount;
    }

    /**
     * getAuthorName and setTitle read and write slug.
     */
    @Override
    public String getAuthorName() {
        return this.slug;
    }

    @Override
    public void setTitle(String title) {
        this.slug = title;
    }

    /**
     * The next eight methods pair a getter and a setter on one permission flag each: canShare,
     * canEdit, canDelete and canInvite.
     */
    @Override
    public boolean isEditable() {
        return this.canShare;
    }

    @Override
    public void setSticky(boolean sticky) {
        this.canShare = sticky;
    }

    @Override
    public boolean isReply() {
        return this.canEdit;
    }

    @Override
    public void setMuted(boolean muted) {
        this.canEdit = muted;
    }

    @Override
    public boolean isDraft() {
        return this.canDelete;
    }

    @Override
    public void setRead(boolean read) {
        this.canDelete = read;
    }

    @Override
    public boolean isPublished() {
        return this.canInvite;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.canInvite = highlighted;
    }

    /**
     * Hands out the tags list itself, the first of the two lists writeToParcel writes.
     */
    @Override
    public ArrayList<String> getMentions() {
        return this.tags;
    }

    @Override
    public void setCollapsed(boolean collapsed) {
        this.postEnabled = collapsed;
    }

    @Override
    public void setFeatured(boolean featured) {
        this.chatEnabled = featured;
    }

    @Override
    public void setLocked(boolean locked) {
        this.externalContributor = locked;
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with CREATOR: changing, adding or reordering a field here
     * without the same change there makes the reader misread every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.groupName);
        parcel.writeString(this.slug);
        parcel.writeByte((byte) (this.canInvite ? 1 : 0));
        parcel.writeByte((byte) (this.canDelete ? 1 : 0));
        parcel.writeByte((byte) (this.canShare ? 1 : 0));
        parcel.writeByte((byte) (this.canEdit ? 1 : 0));
        parcel.writeByte((byte) (this.chatEnabled ? 1 : 0));
        parcel.writeByte((byte) (this.postEnabled ? 1 : 0));
        parcel.writeByte((byte) (this.externalContributor ? 1 : 0));
        parcel.writeByte((byte) (this.oneToOneChat ? 1 : 0));
        parcel.writeStringList(this.tags);
        parcel.writeStringList(this.adminIds);
    }

    /**
     * Holds role_key from the JSON; setSourceUrl overwrites it.
     */
    public String getRoleKey() {
        return this.roleKey;
    }

    @Override
    public void setSourceUrl(String sourceUrl) {
        this.roleKey = sourceUrl;
    }

    /**
     * isBookmarked and setFavorite use canRequestMembership; isEdited and setArchived use
     * canCancelMembershipRequest.
     */
    @Override
    public boolean isBookmarked() {
        return this.canRequestMembership;
    }

    @Override
    public boolean isEdited() {
        return this.canCancelMembershipRequest;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.canRequestMembership = favorite;
    }

    @Override
    public void setArchived(boolean archived) {
        this.canCancelMembershipRequest = archived;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.canLeave = deleted;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.canJoin = hidden;
    }

    /**
     * The post stream id has its own getter, while getStatus returns the chat stream id.
     */
    public String getPostStreamId() {
        return this.postStreamId;
    }

    @Override
    public String getStatus() {
        return this.chatStreamId;
    }

    /**
     * isPinned reports can_administer, and isHidden2 reports one_to_one_chat_group.
     */
    @Override
    public boolean isPinned() {
        return this.canAdminister;
    }

    @Override
    public boolean isHidden2() {
        return this.oneToOneChat;
    }

    /**
     * Both flags are constant false for this type, whatever the JSON says.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * The four notification and rule flags come only from the JSON; no method in this class sets
     * them.
     */
    @Override
    public boolean isBlocked() {
        return this.pushOnChatMention;
    }

    @Override
    public boolean isSilenced() {
        return this.pushOnGroupChatMessage;
    }

    @Override
    public boolean isStarred() {
        return this.pushNotificationsEnabled;
    }

    @Override
    public boolean isPublic() {
        return this.ruleManaged;
    }

    /**
     * The constructor ignores its label and toString is the constant's name, so fromValue matches
     * names ignoring case: "public" or "PUBLIC" gives PUBLIC, "external_contributor" gives
     * EXTERNAL_CONTRIBUTOR, and anything else or null gives null.
     */
    public enum GroupPermission {
        PUBLIC("public"),
        EXTERNAL_CONTRIBUTOR("external_contributor"),
        PRIVATE("private");

        GroupPermission(String labl) {
        }

        public static GroupPermission fromValue(String vl) {
            for (GroupPermission permission : GroupPermission.values()) {
                if (permission.toString().equalsIgnoreCase(vl)) {
                    return permission;
                }
            }
            return null;
        }
    }

    /**
     * Matches the same way as GroupPermission: "archived" or "Archived" gives ARCHIVED, and
     * unknown text gives null.
     */
    public enum GroupState {
        ARCHIVED("archived"),
        ACTIVE("active");

        GroupState(String labl) {
        }

        public static GroupState fromValue(String vl) {
            for (GroupState state : GroupState.values()) {
                if (state.toString().equalsIgnoreCase(vl)) {
                    return state;
                }
            }
            return null;
        }
    }
}
