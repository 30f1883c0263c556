/*
 * Presenter contract for conversations: saves and opens a conversation by MeetingInfo, loads them
 * all, shows details and posts an event.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import com.vmware.socialcast.model.MeetingInfo;

interface ConversationPresenter {
    void saveConversation(MeetingInfo meetingInfo);

    void loadConversations();

    void openConversation(MeetingInfo conversation);

    void showDetails();

    void postConversationEvent();
}
