/*
 * View contract a presenter drives: shows one conversation or an ordered map keyed by string, a
 * message with a reason code, or an image, and reports the current conversation id.
 */
package com.vmware.socialcast.ui.messenger.conversation;

import android.net.Uri;

import com.vmware.socialcast.model.MeetingInfo;

import java.util.LinkedHashMap;

interface ConversationView {
    void showConversation(MeetingInfo details);

    void showConversations(LinkedHashMap<String, MeetingInfo> conversations);

    void showMessage(String eventType, int reasonCode);

    void showImage(Uri imageUri);

    public String getConversationId();
}
