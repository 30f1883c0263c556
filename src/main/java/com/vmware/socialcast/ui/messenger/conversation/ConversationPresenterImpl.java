package com.vmware.socialcast.ui.messenger.conversation;

import android.net.Uri;

import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.network.MeetingRequestTask;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.messenger.tasks.ClearUnreadTask;
import com.vmware.ixlerio.ui.state.TextViewMode;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

/**
 * Links a ConversationView with the cache and the network request queue.
 */
public class ConversationPresenterImpl implements ConversationPresenter {

    private ConversationView view;

    public ConversationPresenterImpl(ConversationView view) {
        this.view = view;
    }

    @Override
    public void saveConversation(MeetingInfo meetingInfo) {
        // The save is only queued, and the view shows the meeting at once without waiting for the
        // request.
        MeetingRequestTask meetingRequestTask = new MeetingRequestTask(1);
        meetingInfo.setSourceType("Conversation");
        meetingInfo.setSourceId(view.getConversationId());
        meetingRequestTask.setMeeting(meetingInfo);
        NetworkRequestManager.getInstance().enqueue(meetingRequestTask);
        view.showConversation(meetingInfo);
    }

    @Override
    public void loadConversations() {
        if (view != null) {
            LinkedHashMap<String, MeetingInfo> conversations = CacheManager.getInstance().getMeetingsById();
            view.showConversations(conversations);
        }
    }

    @Override
    public void openConversation(MeetingInfo conversation) {
        // Without a meeting link, a message built from the type and reason code is shown.
        // Otherwise the link is parsed and passed to showImage.
        if (conversation != null && !conversation.hasMeetingUrlLink()) {
            view.showMessage(conversation.getMeetingType(), conversation.getReasonCode());
        } else {
            Uri uri = Uri.parse(conversation.getMeetingUrlLink());
            view.showImage(uri);
        }
    }

    @Override
    public void showDetails() {
        // Unread state is cleared only when the view has a conversation id.
        if (view.getConversationId() != null) {
            ClearUnreadTask clearUnreadTask = new ClearUnreadTask(view.getConversationId());
            NetworkRequestManager.getInstance().enqueue(clearUnreadTask);
        }
    }

    @Override
    public void postConversationEvent() {
        if (view != null) {
            EventBus.getDefault().post(new TextViewMode(view.getConversationId()));
        }
    }
}
