/*
 * Parses an idea's challenge title and challenge id from JSON, storing only the challenge fields
 * it adds to Participant.
 */
package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Idea extends Participant {

    private String challengeTitle;
    private String challengeId;
    
    public String getChallengeTitle() {
        return challengeTitle;
    }
    
    public String getChallengeId() {
        return challengeId;
    }
    
    public Idea(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            
            // Both fields stay null unless the payload has an "idea" wrapper; a JSONException is
            // only printed.
            if (jo.has("idea")) {
                jo = jo.getJSONObject("idea");
                if (jo.has("challenge_title")) {
                    this.challengeTitle = jo.getString("challenge_title");
                }
                if (jo.has("challenge_id")) {
                    // The literal text "null" is turned into a Java null, so callers can test
                    // challengeId against null.
                    if (jo.getString("challenge_id").equals("null")) {
                        this.challengeId = null;
                    } else {
                        this.challengeId = jo.getString("challenge_id");
                    }
                    
                }
                
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
