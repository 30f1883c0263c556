package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a PollAnswer on Ixlerio<p>
 *
 * Implements a {@link PollOption}<p>
 * 
 * ex: <pre>
 * {
 *   "id": 903748,
 *   "text": "XML",
 *   "response_count": 42
 * }
 *
 * </pre>
 *
 */
public class PollAnswer implements PollOption {

	private int id; ///< the id of the answer
	private String text; ///< the text of the answer
	private int responseCount; ///< the number of responses to the answer

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getVotes() {
		return responseCount;
	}

	public void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}

	@Override
	public String getText() {
		return text;
	}

	public PollAnswer(String pollAnswerJSON) {
		try {
			JSONObject json = new JSONObject(pollAnswerJSON);

			// id and text are required; if either fails, the later fields keep their defaults.
			id = json.getInt("id");
			text = json.getString("text");

			// responseCount stays 0 when the key is missing.
			if (json.has("response_count")) {
				responseCount = json.getInt("response_count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
