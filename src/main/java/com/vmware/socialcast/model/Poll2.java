/*
 * Builds a poll from JSON that may be wrapped under a "poll" key. It keeps the poll id, the
 * question, the social object id, the current user's chosen answer id and the answers.
 */
package com.vmware.socialcast.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll2 implements Poll {

	public static int NO_RESPONSE_ID = -1;

	private String id;
	private String question;
	private String socialObjectId;
	private int myResponseId;
	private List<PollOption> answers;

	/**
	 * getQuestion returns the poll id; getQuestion2 returns the question text.
	 */
	@Override
	public String getQuestion() {
		return id;
	}

	public String getQuestion2() {
		return question;
	}

	/**
	 * getVoteCount and setDuration read and write myResponseId, which holds NO_RESPONSE_ID (-1)
	 * when the user has not answered.
	 */
	@Override
	public int getVoteCount() {
		return myResponseId;
	}

	@Override
	public void setDuration(int duration) {
		myResponseId = duration;
	}

	@Override
	public List<PollOption> getOptions() {
		return answers;
	}

	public Poll2(String jsonObject) {

		try {
			JSONObject json = new JSONObject(jsonObject);

			if (json.has("poll")) json = json.getJSONObject("poll");

			id = json.getString("id");
			question = json.getString("question");
			socialObjectId = json.getString("social_object_id");

			// A missing key, or a value that reads as the string "null", gives NO_RESPONSE_ID.
			if (json.has("my_response_id") && !json.getString("my_response_id").equals("null"))
				myResponseId = json.getInt("my_response_id");
			else
				myResponseId = NO_RESPONSE_ID;

			// answers stays null when the key is absent or when an earlier read throws.
			if (json.has("answers")) {
				answers = new ArrayList<PollOption>();
				final JSONArray array = json.getJSONArray("answers");
				String answerString;
				for (int i = 0; i < array.length(); i++) {
					answerString = array.getString(i);
					answers.add(new PollAnswer(answerString));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
