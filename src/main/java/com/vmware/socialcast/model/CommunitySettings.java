/*
 * Holds a community's settings read from JSON and exposes them through GroupFlags, where each
 * method returns one setting, often under a name unrelated to its key: for example, isPostEnabled
 * reports attachments_enabled and getMemberCount reports maximum_attachment_size. The constructor
 * does all the work. It extracts the community object with CommunityParser and reads each key with
 * a default. Missing flags fall back to false, except group_chat, post_enabled,
 * notification_settings_enabled and group_type_editable, which default to true.
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import com.vmware.ixlerio.json.CommunityParser;
import com.vmware.socialcast.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySettings implements GroupFlags {
    private String name;
    private String subdomain;
    private Uri domain;
    private String version;
    private boolean attachmentsEnabled;
    private boolean externalContributorsEnabled;
    /**
     * Final and created in the constructor, so getAdminIds never returns null; it returns this
     * same list object, not a copy.
     */
    private final List<String> attachmentBlacklist;
    private int maximumAttachmentSize;
    private boolean thanksEnabled;
    private boolean conversationsEnabled;
    private boolean chatOriented;
    private String airWatchContentApiKey;
    private boolean airWatchContentEnabled;
    private String airWatchContentSelectorUrl;
    private boolean oneDriveBusinessEnabled;
    private String oneDriveBusinessClientId;
    private boolean groupChatEnabled;
    private boolean oneToOneGroupBeta;
    private boolean postEnabled;
    private boolean presenceEnabled;
    private boolean notificationSettingsEnabled;
    private boolean groupTypeEditable;

    public CommunitySettings(String json) {
        // Set before parsing, so these three hold defined values even when json is null or empty
        // or parsing stops early.
        version = "";
        attachmentBlacklist = new ArrayList<>();
        conversationsEnabled = false;
        if (json != null && json.length() != 0) {
            try {
                String jsonCommunity = CommunityParser.extractCommunity(json);
                JSONObject communityObj = new JSONObject(jsonCommunity);
                name = JsonUtils.getStringOrNull(communityObj, "name");
                subdomain = JsonUtils.getStringOrNull(communityObj, "subdomain");
                // Because of the empty-string default, a missing domain gives a Uri of an empty
                // string instead of null.
                domain = Uri.parse(communityObj.optString("domain", ""));
                version = JsonUtils.getStringOrNull(communityObj, "version");
                attachmentsEnabled = communityObj.optBoolean("attachments_enabled", false);
                externalContributorsEnabled = communityObj.optBoolean("external_contributors_enabled", false);
                // Entries are appended in array order; a non-array value or a bad entry throws and
                // ends the parse.
                if (communityObj.has("attachment_blacklist")) {
                    JSONArray jsonBlackList = communityObj.getJSONArray("attachment_blacklist");
                    for (int i = 0; i < jsonBlackList.length(); i++) {
                        attachmentBlacklist.add(jsonBlackList.getString(i));
                    }
                }
                // Defaults to 0 when the key is absent.
                maximumAttachmentSize = communityObj.optInt("maximum_attachment_size", 0);
                thanksEnabled = communityObj.optBoolean("thanks_enabled", false);
                conversationsEnabled = communityObj.optBoolean("conversations_enabled", false);
                chatOriented = communityObj.optBoolean("chat_oriented", false);
                airWatchContentApiKey = JsonUtils.getStringOrNull(communityObj, "air_watch_content_api_key");
                airWatchContentEnabled = communityObj.optBoolean("air_watch_content_enabled", false);
                airWatchContentSelectorUrl = JsonUtils.getStringOrNull(communityObj, "air_watch_content_selector_url");
                oneDriveBusinessEnabled = communityObj.optBoolean("one_drive_business_enabled", false);
                oneDriveBusinessClientId = JsonUtils.getStringOrNull(communityObj, "one_drive_business_client_id");
                // Defaults to true, so a community that omits group_chat reports true from
                // isOneToOneChat.
                groupChatEnabled = communityObj.optBoolean("group_chat", true);
                oneToOneGroupBeta = communityObj.optBoolean("one_to_one_group_beta", false);
                postEnabled = communityObj.optBoolean("post_enabled", true);
                presenceEnabled = communityObj.optBoolean("presence_enabled", false);
                notificationSettingsEnabled = communityObj.optBoolean("notification_settings_enabled", true);
                groupTypeEditable = communityObj.optBoolean("group_type_editable", true);
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPostEnabled() {
        return attachmentsEnabled;
    }

    @Override
    public boolean isChatEnabled() {
        return externalContributorsEnabled;
    }

    @Override
    public int getMemberCount() {
        return maximumAttachmentSize;
    }

    @Override
    public boolean isExternalContributor() {
        return thanksEnabled;
    }

    @Override
    public boolean isPrivate() {
        return conversationsEnabled;
    }

    @Override
    public String getChatStreamId() {
        return airWatchContentApiKey;
    }

    @Override
    public boolean isCanAdminister() {
        return airWatchContentEnabled;
    }

    @Override
    public String getDescription() {
        return airWatchContentSelectorUrl;
    }

    @Override
    public List<String> getAdminIds() {
        return attachmentBlacklist;
    }

    @Override
    public boolean isCanLeave() {
        return oneDriveBusinessEnabled;
    }

    @Override
    public String getName() {
        return oneDriveBusinessClientId;
    }

    @Override
    public boolean isOneToOneChat() {
        return groupChatEnabled;
    }

    @Override
    public boolean isPushOnChatMention() {
        return oneToOneGroupBeta;
    }

    /**
     * Both this method and isRuleManaged return the negation of post_enabled, so both are false
     * when the key is absent, since that key defaults to true.
     */
    @Override
    public boolean isPushNotificationsEnabled() {
        return !postEnabled;
    }

    @Override
    public boolean isRuleManaged() {
        return !postEnabled;
    }

    @Override
    public boolean isCanRequestMembership() {
        return presenceEnabled;
    }

    @Override
    public boolean isChatOnly() {
        // Reports chat_oriented, false when absent.
        return chatOriented;
    }

    /**
     * Reports notification_settings_enabled, true when absent.
     */
    @Override
    public boolean isNotificationSettingsEnabled() {
        return notificationSettingsEnabled;
    }

    /**
     * Reports group_type_editable, true when absent.
     */
    @Override
    public boolean canEditGroupType() {
        return groupTypeEditable;
    }
}
