/*
 * Fetches the pending update batches for one group in the background and fans them out on the
 * default EventBus as GroupDetail events. doInBackground reads the cached memberships from the
 * application's dashboard manager, requests the "updates" array, and for each batch posts one
 * event per update kind present, filling a different GroupDetail field through a private parse
 * helper. The Membership found in one batch is passed into the next lookup, so a later batch with
 * no match keeps the earlier result. Nothing is posted when the activity is gone or when groupId
 * or userKey is missing.
 */
package com.vmware.socialcast.ui.group.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.json.Creator;
import com.vmware.ixlerio.json.LikeParser;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.network.ResourceNotFoundException;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.group.groupresults.GroupDetail;
import com.vmware.socialcast.ui.group.supportClasses.GroupDetails;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the update batches for one group and posts each kind of update as its own GroupDetail
 * with position 1. A final GroupDetail then carries the overall result: 0 on success, -2 on a 404,
 * -1 on other failures.
 */
public class GroupUpdatesTask extends AsyncTask<Void, Void, Void> {

    private String userKey;
    private String groupId;
    /**
     * Held weakly so the task does not keep the activity alive; the activity is only used to reach
     * the application object.
     */
    private WeakReference<Activity> activityRef;

    public GroupUpdatesTask(String userKey, String groupId, WeakReference<Activity> activityRef) {
        this.userKey = userKey;
        this.groupId = groupId;
        this.activityRef = activityRef;
    }


    /**
     * Runs on the AsyncTask background thread, so every post below is made off the main thread.
     */
    protected Void doInBackground(Void... params) {

        Activity activity = activityRef.get();
        if (activity != null) {
            SocialcastApplication app = (SocialcastApplication) activity.getApplication();
            // Memberships are read before the argument checks and the network call; findMembership
            // matches update JSON against these cached objects.
            List<Section> sections = app.getDashboardManager().getMemberships();
            if (!TextUtils.isEmpty(groupId) && userKey != null) {
                // This detail is kept apart from the per-kind updates and is posted once, after
                // the loop or in a catch, to carry the overall result.
                GroupDetail detail = new GroupDetail(groupId, userKey);
                String result;
                try {
                    result = SessionManager.getInstance().getOauthConfig().getStreamUpdates(groupId);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("updates");
                    int numUpdates = jsonArray.length();
                    Membership mem = null;
                    // Within one batch the order is memberships, messages, message-likes,
                    // message-like, message-unlikes, message-deletes; a batch holding three of
                    // these keys yields three partial events.
                    for (int i = 0; i < numUpdates; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json.has("memberships")) {
                            mem = findMembership(sections, mem, userKey, json);
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            // When no cached membership matches, the event is still posted with
                            // its membership fields left unset.
                            if (mem != null) {
                                update.membership = mem;
                                update.membershipId = String.valueOf(mem.memberOfId);
                            }
                            postEvent(update);
                        }
                        if (json.has("messages")) {
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            update.messages = parseMessages(userKey, json);
                            postEvent(update);
                        }
                        if (json.has("message-likes")) {
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            update.extras = parseMessageLikes(userKey, json);
                            postEvent(update);
                        }
                        if (json.has("message-like")) {
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            update.likers = parseMessageLike(json);
                            postEvent(update);
                        }
                        if (json.has("message-unlikes")) {
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            update.details = parseMessageUnlikes(json);
                            postEvent(update);
                        }
                        if (json.has("message-deletes")) {
                            GroupDetail update = new GroupDetail(groupId, userKey);
                            update.tags = parseMessageDeletes(json);
                            postEvent(update);
                        }
                    }
                    // Reached only when every batch parsed; a JSONException in a later batch
                    // leaves the earlier partial events already posted and ends with -1 instead of
                    // 0.
                    detail.position = 0;
                    EventBus.getDefault().post(detail);
                } catch (IOException ex) {
                    // ResourceNotFoundException arrives through the IOException catch and is told
                    // apart here by instanceof and its statusCode.
                    if (ex instanceof ResourceNotFoundException) {
                        if (((ResourceNotFoundException) ex).statusCode == 404) {
                            detail.position = -2;
                        }
                    } else {
                        detail.position = -1;
                    }
                    EventBus.getDefault().post(detail);
                } catch (RestException re) {
                    detail.position = -1;
                    EventBus.getDefault().post(detail);
                    re.printStackTrace();
                } catch (JSONException e) {
                    detail.position = -1;
                    EventBus.getDefault().post(detail);
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * position 1 marks a partial update, which tells it apart from the final 0, -1 or -2 event.
     */
    private void postEvent(GroupDetail detail) {
        detail.position = 1;
        EventBus.getDefault().post(detail);
    }

    private List<String> parseMessageDeletes(JSONObject json) throws JSONException {
        List<String> deletes = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("message-deletes");
        int numDeletes = jsonArray.length();
        for (int i = 0; i < numDeletes; i++) {
            // Each element is fetched as text and parsed again into an object; a malformed element
            // or a missing message_id throws and ends the whole run with -1.
            JSONObject jsonDelete = new JSONObject(jsonArray.getString(i));
            deletes.add(jsonDelete.getString("message_id"));
        }
        return deletes;
    }

    private List<GroupDetails> parseMessageUnlikes(JSONObject json) throws JSONException {
        List<GroupDetails> unlikes = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("message-unlikes");
        int numUnlikes = jsonArray.length();
        for (int i = 0; i < numUnlikes; i++) {
            JSONObject jsonUnlike = new JSONObject(jsonArray.getString(i));
            GroupDetails unlike = new GroupDetails();
            // The unlike is carried in GroupDetails' generic slots: message_id as name, like_id as
            // description and likes_count as avatar URL, so consumers must read it back from those
            // slots.
            unlike.setName(jsonUnlike.getString("message_id"));
            unlike.setDescription(jsonUnlike.getString("like_id"));
            unlike.setAvatarUrl(jsonUnlike.getString("likes_count"));
            unlikes.add(unlike);
        }
        return unlikes;
    }

    private List<ChatMessage> parseMessageLikes(String userKey, JSONObject json) throws JSONException {
        List<ChatMessage> messageLikes = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("message-likes");
        int numLikes = jsonArray.length();
        for (int i = 0; i < numLikes; i++) {
            JSONObject jsonLike = new JSONObject(jsonArray.getString(i));
            if (jsonLike.has("message")) {
                ChatMessage message = Creator.create(jsonLike.getString("message"));
                // Entries without a "message" key are skipped here, whereas a missing key in
                // message-deletes or message-unlikes throws and ends the run.
                if (message.getGroup().getId().equals(userKey)) {
                    messageLikes.add(message);
                }
            }
        }
        return messageLikes;
    }

    /**
     * Walks the batch's memberships in order, looks each member_of_id up across every cached
     * section by comparing string forms, and on a match sets mem to Membership.updateFromJson of
     * the JSON and the cached membership. The scan ends early once mem's memberOfId equals
     * userKey. For example, memberships 5 then 9 with userKey "9" give the membership for 5 after
     * the first pass and the one for 9 after the second, where the scan stops. With no match the
     * mem passed in is returned unchanged.
     */
    private Membership findMembership(List<Section> sections, Membership mem, String userKey, JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("memberships");
        int numMemberships = jsonArray.length();
        for (int i = 0; i < numMemberships; i++) {
            JSONObject jsonMembership = new JSONObject(jsonArray.getString(i));
            Long memberOfId = jsonMembership.getLong("member_of_id");
            for (Section section : sections) {
                for (Membership membership : section.memberships) {
                    if (String.valueOf(membership.memberOfId).equals(String.valueOf(memberOfId))) {
                        mem = Membership.updateFromJson(jsonMembership, membership);
                        break;
                    }
                }
            }
            if (mem != null && userKey.equals(String.valueOf(mem.memberOfId))) {
                break;
            }
        }
        return mem;
    }

    private List<ChatMessage> parseMessages(String userKey, JSONObject json) throws JSONException {
        List<ChatMessage> messages = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("messages");
        int numMessages = jsonArray.length();
        for (int i = 0; i < numMessages; i++) {
            JSONObject jsonMessage = new JSONObject(jsonArray.getString(i));
            // Creator.create receives the element's JSON text, and only messages whose group id
            // equals userKey are kept.
            ChatMessage message = Creator.create(jsonMessage.toString());
            if (message.getGroup().getId().equals(userKey)) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Keyed by message_id, so two entries for the same message leave only the later Liker; entries
     * lacking message_id or like are skipped.
     */
    private Map<String, Liker> parseMessageLike(JSONObject json) throws JSONException {
        Map<String, Liker> messageLike = new HashMap<>();
        JSONArray array = json.getJSONArray("message-like");
        int numLikes = array.length();
        for (int i = 0; i < numLikes; i++) {
            JSONObject jsonMessageLike = new JSONObject(array.getString(i));
            if (jsonMessageLike.has("message_id")) {
                String messageKey = jsonMessageLike.getString("message_id");
                if (jsonMessageLike.has("like")) {
                    Liker like = LikeParser.parseLike(jsonMessageLike.getString("like"));
                    messageLike.put(messageKey, like);
                }
            }
        }
        return messageLike;
    }
}
