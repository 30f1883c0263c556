/*
 * Builds an event from a JSON object string: subject, description, duration, URL, archived and
 * private flags, start and end date and time strings, timezone, join and unjoin links, and a list
 * of speakers parsed through UserParser. Each key is read only when present, so missing keys leave
 * null, zero or false. A JSON error is printed and swallowed, which stops the parse at the failing
 * key.
 */
package com.vmware.socialcast.model;

import java.util.ArrayList;
import java.util.List;

import com.vmware.ixlerio.json.UserParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Participant {

	private String subject;
	private String description;
	private int duration;
	private String url;
	private boolean archived;
	private boolean isPrivate;
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	private String timezone;
	private String joinLink;
	private String unjoinLink;
	private List<User> speakers;

	public String getSubject() {
		return subject;
	}
	
	public String getDescription() {
		return description;
	}

	public List<User> getSpeakers() {
		return speakers;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Event(String jsonEvent) {
		try {
			JSONObject eventObject = new JSONObject(jsonEvent);

			if (eventObject.has("subject"))
				subject = eventObject.getString("subject");

			if (eventObject.has("description"))
				description = eventObject.getString("description");

			// getInt also accepts numeric text such as "90"; non-numeric text throws, so every
			// later field, speakers included, stays unset.
			if (eventObject.has("duration"))
				duration = eventObject.getInt("duration");

			if (eventObject.has("url"))
				url = eventObject.getString("url");

			if (eventObject.has("archived"))
				archived = eventObject.getBoolean("archived");

			if (eventObject.has("private"))
				isPrivate = eventObject.getBoolean("private");

			if (eventObject.has("start_date"))
				startDate = eventObject.getString("start_date");

			if (eventObject.has("start_time"))
				startTime = eventObject.getString("start_time");

			if (eventObject.has("end_date"))
				endDate = eventObject.getString("end_date");

			if (eventObject.has("end_time"))
				endTime = eventObject.getString("end_time");

			if (eventObject.has("timezone"))
				timezone = eventObject.getString("timezone");

			if (eventObject.has("join_link"))
				joinLink = eventObject.getString("join_link");

			if (eventObject.has("unjoin_link"))
				unjoinLink = eventObject.getString("unjoin_link");

			// Created before the key check, so getSpeakers returns an empty list when no speakers
			// are given; it stays null only if an earlier read threw.
			speakers = new ArrayList<User>();
			if (eventObject.has("speakers")) {
				JSONArray jsonArraySpeaker = eventObject
						.getJSONArray("speakers");
				for (int i = 0; i < jsonArraySpeaker.length(); i++) {
					// getString turns each element into its JSON text, so UserParser.parseUser
					// receives one speaker object as a string.
					speakers.add(UserParser.parseUser(jsonArraySpeaker
							.getString(i)));
				}
			}

		} catch (JSONException e) {
			// Fields assigned before the failing key keep their values.
			e.printStackTrace();
		}
	}
}
