/*
 * Background task that fetches the presence state through the session's OAuth config and posts its
 * guid as a ResultEvent with status 1. Any IO, JSON or REST error is posted instead, with status
 * -1 and the error message.
 */
package com.vmware.socialcast.network;

import com.vmware.socialcast.network.ServiceResult.ResultEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceTask extends BaseTask {

    @Override
    public void run() {
        try {
            String guidString = SessionManager.getInstance().getOauthConfig().getPresence();
            JSONObject guidJSON = new JSONObject(guidString);
            guidString = parseGuid(guidJSON);
            EventBus.getDefault().post(new ResultEvent(1, guidString));

        } catch (IOException | JSONException | RestException e ) {
            // Adding "" turns a null message into the text "null", so the event always carries a
            // string.
            EventBus.getDefault().post(new ResultEvent(-1, e.getMessage() + ""));
            e.printStackTrace();
        }
    }

    /**
     * Reads presence_state.guid, so {"presence_state":{"guid":"x"}} gives "x". A missing key
     * throws JSONException, which run reports as a failure.
     */
    private String parseGuid(JSONObject json) throws JSONException {
        JSONObject primary = json.getJSONObject("presence_state");
        return primary.getString("guid");
    }

}
