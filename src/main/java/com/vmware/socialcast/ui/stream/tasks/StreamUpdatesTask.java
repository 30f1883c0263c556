/*
 * Fetches the update feed for one stream on an AsyncTask background thread and turns it into
 * StreamDetails events on the default EventBus. doInBackground walks the "updates" array and
 * checks each update for six keys. For each key present it posts a separate StreamDetails marked
 * RESULT_UPDATED, with the parsed payload in a field specific to that key. After all updates, one
 * last StreamDetails reports the overall status in count: 0 on success, -1 on failure, -2 for a
 * 404. Each parse helper reads one keyed array whose elements are re-parsed from their string
 * form.
 */
package com.vmware.socialcast.ui.stream.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vmware.socialcast.SocialcastApplication;
import com.vmware.ixlerio.json.LikeParser;
import com.vmware.ixlerio.json.MessageParser;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Membership;
import com.vmware.socialcast.model.Section;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.ResourceNotFoundException;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.stream.items.StreamDetails;
import com.vmware.socialcast.ui.stream.supportClasses.TextTriple;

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

public class StreamUpdatesTask extends AsyncTask<Void, Void, Void> {
	
	private String streamId;
	private String userId;
	/**
	 * The activity is held weakly, so this task does not keep it reachable. If it has been
	 * collected, nothing is fetched or posted.
	 */
	private WeakReference<Activity> activityRef;
	
	public StreamUpdatesTask(String streamId, String userId, WeakReference<Activity> activityRef) {
		this.streamId = streamId;
		this.userId = userId;
		this.activityRef = activityRef;
	}

	@Override
	protected Void doInBackground(Void... args) {
		// This is the status event posted at the end. A blank stream id or a null user id skips
		// the whole try block, so no event is posted at all.
		StreamDetails streamDetails = new StreamDetails(streamId, userId);

		Activity ctx = activityRef.get();
		if (ctx != null) {
	  	  // The dashboard memberships are read before the network call; findMembership searches
	  	  // them for incoming member_of_id values.
	  	  List<Section> sections = ((SocialcastApplication) ctx.getApplication()).getDashboardManager().getMemberships();
			if (!TextUtils.isEmpty(streamId) && userId != null) {
				try {			
					String response = SessionManager.getInstance().getOauthConfig().getStreamUpdates(streamId);
					JSONObject json = new JSONObject(response);
					JSONArray array = json.getJSONArray("updates");
					
					// Declared outside the loop so each memberships update starts from the
					// membership found in an earlier one. With no match, the previous membership
					// and its label are posted again.
					Membership membership = null;
					for (int i = 0, count = array.length(); i < count; i++) {
						JSONObject update = array.getJSONObject(i);
						if (update.has("memberships")) {
							membership = findMembership(sections, membership, userId, update);
							// Each key gets its own StreamDetails, so an update with several keys
							// produces several events in this fixed key order.
							StreamDetails details =  new StreamDetails(streamId, userId);
							if (membership != null) {
								details.author = membership;
								details.label = String.valueOf(membership.memberOfId);
							}
							postResult(details);
						}
						if (update.has("messages")) {
							StreamDetails details =  new StreamDetails(streamId, userId);
							details.replies = parseMessages(update);
							postResult(details);
						}
						if (update.has("message-likes")) {
							StreamDetails details =  new StreamDetails(streamId, userId);
							details.attachments = parseLikes(update);
							postResult(details);
						}
						if (update.has("message-like")) {
							StreamDetails details =  new StreamDetails(streamId, userId);
							details.properties = parseLikeMap(update);
							postResult(details);
						}
						if (update.has("message-unlikes")) {
							StreamDetails details =  new StreamDetails(streamId, userId);
							details.reactions = parseUnlikes(update);
							postResult(details);
						}
						if (update.has("message-deletes")) {
							StreamDetails details =  new StreamDetails(streamId, userId);
							details.tags = parseDeletes(update);
							postResult(details);
						}
					}
					// The status event follows every per-update event, so a count of 0 arrives
					// only after all updates were posted.
					streamDetails.count = 0; // SUCCESS
					EventBus.getDefault().post(streamDetails);
				} catch (RestException e) {
					streamDetails.count = -1; // FAILURE
					EventBus.getDefault().post(streamDetails);
					e.printStackTrace();
				} catch (IOException e) {
					// A ResourceNotFoundException whose status is not 404 leaves count as
					// StreamDetails was constructed with it.
					if (e instanceof ResourceNotFoundException) {
						if (((ResourceNotFoundException) e).statusCode == 404) {
							streamDetails.count = -2;
						}
					} else {
						streamDetails.count = -1; // FAILURE
					}
					EventBus.getDefault().post(streamDetails);
				} catch (JSONException e) {
					streamDetails.count = -1; // FAILURE
					EventBus.getDefault().post(streamDetails);
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * The RESULT_UPDATED mark separates per-update events from the final status event, which uses
	 * 0, -1 or -2.
	 */
	private void postResult(StreamDetails details) {
		details.count = StreamDetails.RESULT_UPDATED;
		EventBus.getDefault().post(details);
	}
	
	private List<String> parseDeletes(JSONObject json) throws JSONException {
		List<String> data = new ArrayList<String>();
		JSONArray array = json.getJSONArray("message-deletes");
		for (int i = 0, count = array.length(); i < count; i++) {
			// Each element is re-parsed from its string form into an object. A missing message_id
			// throws JSONException, which ends the whole feed with a failure status.
			JSONObject delete = new JSONObject(array.getString(i));
			String messageId = delete.getString("message_id");
			data.add(messageId);
		}
		return data;
	}
	
	private List<TextTriple> parseUnlikes(JSONObject json) throws JSONException {
		List<TextTriple> data = new ArrayList<TextTriple>();
		JSONArray array = json.getJSONArray("message-unlikes");
		for (int i = 0, count = array.length(); i < count; i++) {
			JSONObject like = new JSONObject(array.getString(i));
			// message_id, like_id and likes_count go into labels A, B and C in that order;
			// likes_count is kept as a string.
			TextTriple triple = new TextTriple();
			triple.setLabelA(like.getString("message_id"));
			triple.setLabelB(like.getString("like_id"));
			triple.setLabelC(like.getString("likes_count"));
			data.add(triple);
		}
		return data;
	}
	
	private List<Stream> parseLikes(JSONObject json) throws JSONException {
		List<Stream> data = new ArrayList<Stream>();
		JSONArray array = json.getJSONArray("message-likes");
		for (int i = 0, count = array.length(); i < count; i++) {
			JSONObject obj = new JSONObject(array.getString(i));
			// Elements without a message key are skipped instead of failing the update.
			if (obj.has("message")) {
				data.add(MessageParser.parseMessage(obj.getString("message")));
			}
		}
		return data;
	}
	
	/**
	 * Matches each incoming member_of_id against the dashboard memberships and merges the JSON
	 * into the match through updateFromJson. Starting from last means a batch with no match
	 * returns the previous result. The break leaves only the current section, so a later section
	 * with the same id overwrites result. It returns early once the result's memberOfId equals
	 * userId. Example: entries with ids 5 then 7 and userId "7" return the membership for 7 as
	 * soon as it is reached.
	 */
	private Membership findMembership(List<Section> sections, Membership last, String userId, JSONObject json) throws JSONException {
		Membership result = last;
		JSONArray array = json.getJSONArray("memberships");
		for (int i = 0, count = array.length(); i < count; i++) {
			JSONObject value = new JSONObject(array.getString(i));
			Long memberOfId = value.getLong("member_of_id");
			for (Section section : sections) {
				for (Membership membership : section.memberships) {
					// Comparing string forms lets the Long from JSON match memberOfId whatever
					// numeric type it holds.
					if (String.valueOf(membership.memberOfId).equals(String.valueOf(memberOfId))) {
						result = Membership.updateFromJson(value, membership);
						break;
					}
				}
			}
			if (result != null) {
				if (userId.equals(String.valueOf(result.memberOfId))) {
					return result;
				}
			}
		}
		return result;
	}
	

	private List<Stream> parseMessages(JSONObject json) throws JSONException {
		List<Stream> data = new ArrayList<Stream>();
		
		JSONArray array = json.getJSONArray("messages");
		for (int i = 0, count = array.length(); i < count; i++) {
			// Each element is parsed to an object and turned back into text, because parseMessage
			// takes a JSON string.
			Stream entry = MessageParser.parseMessage(new JSONObject(array.getString(i)).toString());
			data.add(entry);
		}
		return data;
	}
	/**
	 * Maps each message id of the "message-like" update to its parsed like data.
	 * @param json the update object
	 * @return message id to like data
	 * @throws JSONException 
	 */
	private Map<String, Liker> parseLikeMap(JSONObject json) throws JSONException {
        Map<String, Liker> data = new HashMap<String, Liker>();
         // Entries without message_id or like are skipped, and a repeated message_id keeps the
         // last like parsed.
         JSONArray array = json.getJSONArray("message-like");
        for (int i = 0, count = array.length(); i < count; i++) {
        	JSONObject like = new JSONObject(array.getString(i));
            if (like.has("message_id")) {
                String messageId = like.getString("message_id");
                if (like.has("like")) {
                     data.put(messageId, LikeParser.parseLike(like.getString("like")));
                }
            }
        }
        return data;
	}

}
