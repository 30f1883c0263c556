/*
 * Fetches one page of a group's chat messages and reports the outcome as a GroupSearchResult
 * posted on the default EventBus. run requests the page, parses the chat_messages array into
 * ChatMessage objects, sorts them and posts them with the next-page number and fromNewest. A null
 * response, a parse error or an empty array each post a result built from the group id and -1
 * instead, and the empty case is also flagged empty. Every path copies showProgress into the
 * result, so setShowProgress must be called before run to take effect.
 */
package com.vmware.socialcast.ui.group.task;

import android.util.Log;

import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.group.groupresults.GroupSearchResult;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchChatMessagesTask extends BaseTask {

    private String groupId;

    private int page;

    private boolean showProgress = false;

    private boolean fromNewest;

    public FetchChatMessagesTask(String groupId, int page, boolean fromNewest) {
        this.groupId = groupId;
        this.page = page;
        this.fromNewest = fromNewest;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Orders messages by ascending getCreatedAt; every message must have a non-null createdAt or
     * the sort throws.
     */
    public class MessageComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareMessages((ChatMessage) o1, (ChatMessage) o2);
        }

        public int compareMessages(ChatMessage m1, ChatMessage m2) {
            return m1.getCreatedAt().compareTo(m2.getCreatedAt());
        }
    }

    @Override
    public void run() {
        GroupSearchResult groupSearchResult;

        String jsonBlob = SessionManager.getInstance().getOauthConfig().getChatMessages(groupId, page);
        if (jsonBlob == null) {
            Logger.error(FetchChatMessagesTask.class.getSimpleName(),
                    "Error in getting chat messages");
            groupSearchResult = new GroupSearchResult(groupId, -1);
            groupSearchResult.showProgress = showProgress;
            EventBus.getDefault().post(groupSearchResult);
        } else {
            JSONObject json;
            try {
                json = new JSONObject(jsonBlob);
                // A missing chat_messages key throws JSONException and ends in the failure post
                // below.
                JSONArray jsonArray = json.getJSONArray("chat_messages");
                List<ChatMessage> blobList = new ArrayList<ChatMessage>();
                // optInt yields 0 when the next-page field is absent or not a number.
                int messageNextPage = json.optInt("chat_messages_next_page");
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    // Each element is handed to ChatMessage as its string form, so a JSON object
                    // is passed as its JSON text.
                    blobList.add(new ChatMessage(jsonArray.getString(i)));
                }
                if (blobList.size() == 0) {
                    groupSearchResult = new GroupSearchResult(groupId, -1);
                    groupSearchResult.empty = true;
                    groupSearchResult.showProgress = showProgress;
                    EventBus.getDefault().post(groupSearchResult);
                } else {
                    // Collections.sort is stable, so messages with equal createdAt keep their
                    // order from the response.
                    Collections.sort(blobList, new MessageComparator());
                    groupSearchResult = new GroupSearchResult(blobList, groupId, messageNextPage,
                            fromNewest);
                    groupSearchResult.showProgress = showProgress;
                    EventBus.getDefault().post(groupSearchResult);
                }
            } catch (JSONException e) {
                groupSearchResult = new GroupSearchResult(groupId, -1);
                groupSearchResult.showProgress = showProgress;
                Log.e(FetchChatMessagesTask.class.getSimpleName(),
                        "JSONException in parsing chat messages");
                EventBus.getDefault().post(groupSearchResult);
            }
        }
    }
}
