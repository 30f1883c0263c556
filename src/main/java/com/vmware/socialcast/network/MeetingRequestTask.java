/*
 * Background task with two modes fixed at construction. Mode 0 fetches the available meeting types
 * and stores them in the CacheManager. Mode 1 sends the MeetingInfo passed to setMeeting to be
 * created and reports the result as a ModelViewMode event. The response's "meeting" object is
 * parsed back into that same MeetingInfo, whose reason code tells subscribers why a failure or an
 * unusable link occurred. Any other mode value does nothing.
 */
package com.vmware.socialcast.network;

import android.text.TextUtils;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.ixlerio.ui.state.ModelViewMode;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRequestTask extends BaseTask {
	/**
	 * Must be set before a mode 1 run; parseMeeting writes its results into this object.
	 */
	private MeetingInfo meeting = null;
	private int mode = 0;
	
	public MeetingRequestTask(int mode) {
		super();
		this.mode = mode;
	}
	
	public void setMeeting(MeetingInfo meeting) {
		this.meeting = meeting;
	}
	
	@Override
	public void run() {
		// mode 0 loads the meeting types, mode 1 creates the meeting
		if (mode == 0) {
			try {
				String json = SessionManager.getInstance().getOauthConfig().getMeetings();
				parseMeetingTypes(json);
				
			} 
			catch (RestException|IOException e) {
				e.printStackTrace();
			} 
		}
		else if (mode == 1) {
			if (meeting == null) {
				EventBus.getDefault().post(new ModelViewMode(new MeetingInfo(null), ModelViewMode.FAILURE));
				return;
			}
			try {
				String json = SessionManager.getInstance().getOauthConfig().createMeeting(meeting);
				parseMeeting(json);
			}
			catch(UnknownHostException e) {
				meeting.setReasonCode(2);
				EventBus.getDefault().post(new ModelViewMode(meeting, ModelViewMode.FAILURE));
			}
			catch(RestException|IOException e) {
				meeting.setReasonCode(1);
				EventBus.getDefault().post(new ModelViewMode(meeting, ModelViewMode.FAILURE));				
			}
		}
	}
	
	public void parseMeetingTypes(String json) {
		try {
			// Insertion-ordered, so types keep the server's order; a repeated type replaces the
			// earlier MeetingInfo but keeps its first position.
			LinkedHashMap<String, MeetingInfo> map = new LinkedHashMap<String, MeetingInfo>(8, 0.75f);

			// process the Collection returned by the network
			JSONObject result = new JSONObject(json);
			JSONArray items = result.getJSONArray("meeting_types");
			for (int i = 0; i < items.length(); i ++) {
				// Each array element is read as a string and handed to the MeetingInfo
				// constructor, which supplies the map key.
				MeetingInfo meet = new MeetingInfo(items.getString(i));
				map.put(meet.getMeetingType(), meet);
			}
			
			// post to caching manager
			CacheManager.getInstance().setMeetingsById(map);
		} 
		catch (JSONException e) {
			
		}
	}
	
    public void parseMeeting(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONObject meetingObj = object.getJSONObject("meeting");
			if (meetingObj.has("start_url")) {
				String urlLink = meetingObj.optString("start_url");
				meeting.setMeetingUrlLink(urlLink);
				// optString renders a JSON null as the text "null", so either that or an empty
				// link sets reason code 1, yet the event below is still posted as a success.
				if (TextUtils.isEmpty(urlLink) || "null".equals(urlLink)) {
					meeting.setReasonCode(1);
				}
			}
			if (meetingObj.has("type")) {
				meeting.setMeetingType(meetingObj.optString("type"));
			}
	     	EventBus.getDefault().post(new ModelViewMode(meeting, ModelViewMode.SUCCESS));
		} 
		catch (JSONException e) {
	     	EventBus.getDefault().post(new ModelViewMode(meeting, ModelViewMode.FAILURE));
		}
    }

}
