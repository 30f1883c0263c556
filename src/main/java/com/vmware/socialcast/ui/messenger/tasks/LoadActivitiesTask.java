/*
 * Background task that fetches one page of a conversation's activities, parses each entry of the
 * reply's "activities" array into a Post, orders the posts oldest first, and posts a
 * MessagesLoadedEvent with result 1 and the page number. A RestException, IOException or
 * JSONException at any step posts the same event with a null list and result -1. The list is built
 * locally, so a partial page is never delivered.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import com.vmware.ixlerio.json.PostParser;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.messenger.dto.MessagesLoadedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivitiesTask extends BaseTask {

	public LoadActivitiesTask(String conversationId, int page) {
		this.conversationId = conversationId;
		this.page = page;
	}

	private String conversationId;

	private int page;

	@Override
	public void run() {
		try {
			String result = SessionManager.getInstance().getOauthConfig().getConversationActivities(conversationId, page);
			JSONObject response = new JSONObject(result);
			// getJSONArray throws JSONException if the key is missing or not an array, and that
			// leads to the failure event.
			JSONArray messagesJson = response.getJSONArray("activities");

			List<Post> messages = new ArrayList<Post>();
			for (int i = 0; i < messagesJson.length(); i++) {
				// Each element is read with getString, so an element that is a JSON object reaches
				// PostParser as its JSON text.
				Post conversation = PostParser.parsePost(messagesJson.getString(i));

				// The server sends newest first: taken in reverse, so equal times keep oldest first.
				messages.add(0, conversation);
			}
			// Oldest activities first
			Collections.sort(messages, new ActivityComparator());
			MessagesLoadedEvent event = new MessagesLoadedEvent(conversationId, messages, 1, page);
			EventBus.getDefault().post(event);

		} catch (RestException | IOException | JSONException e) {
			e.printStackTrace();
			// Any result code other than 1 shows the error and reopens paging.
			EventBus.getDefault().post(new MessagesLoadedEvent(conversationId, null, -1, page));
		}
	}

	/**
	 * Compares the first argument's creation time with the second's, which gives ascending order:
	 * a post made at 10:00 sorts before one made at 10:05. Collections.sort is stable, so posts
	 * with equal times keep the reversed insertion order.
	 */
	public class ActivityComparator implements Comparator<Post> {
		@Override
		public int compare(Post rhs, Post lhs) {
			return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
		}

	}
}
