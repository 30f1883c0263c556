/*
 * Declares read accessors for a group's settings: posting and chat switches, member count, chat
 * stream id, admin ids, notification options and membership permissions. It also declares queries
 * for whether the group is chat-only and whether its type can be edited.
 */
package com.vmware.socialcast.model;

import java.util.List;

public interface GroupFlags {

    boolean isPostEnabled();

    boolean isChatEnabled();

    int getMemberCount();

    boolean isExternalContributor();

    boolean isPrivate();

    String getChatStreamId();

    boolean isCanAdminister();

    String getDescription();

    List<String> getAdminIds();

    boolean isCanLeave();

    String getName();

    boolean isOneToOneChat();

    boolean isPushOnChatMention();

    boolean isPushNotificationsEnabled();

    boolean isRuleManaged();

    boolean isCanRequestMembership();

    boolean isChatOnly();

    boolean isNotificationSettingsEnabled();

    boolean canEditGroupType();
}
