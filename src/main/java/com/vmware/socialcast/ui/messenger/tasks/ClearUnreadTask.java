/*
 * Background task that tells the server a conversation has been read, then clears the unread flag
 * on the cached copy if the cache holds one. It posts no event in either case.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

public class ClearUnreadTask extends BaseTask {

    private String conversationId;

    public ClearUnreadTask(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        try {
            // The server call comes first, so a RestException skips the cache update and the local
            // unread flag stays set.
            SessionManager.getInstance().getOauthConfig().markConversationRead(conversationId);
            Conversation conversation = CacheManager.getInstance().getConversationsById().get(conversationId);
            // A conversation missing from the cache map is simply ignored.
            if (conversation != null) {
                conversation.setUnread(false);
            }
        } catch (RestException e) {
            e.printStackTrace();
        }
    }
}
