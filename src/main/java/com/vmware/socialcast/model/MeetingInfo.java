/*
 * Holds meeting details for display. parseJson reads the type, title and avatar from JSON. Source
 * type, source id, URL link and reason code are set only through setters.
 */
package com.vmware.socialcast.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingInfo {

  private String meetingType;
  private String sourceType;
  private String sourceId;
  private String meetingUrlLink;
  private Avatar avatar;
  private String meetingTitle;
  /**
   * No JSON key feeds this, so it stays 0 until setReasonCode is called.
   */
  private int reasonCode;

  public int getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(int code) {
    reasonCode = code;
  }

  public String getMeetingTitle() {
    return meetingTitle;
  }

  public Avatar getAvatar() {
    return avatar;
  }

  public String getMeetingType() {
    return meetingType;
  }

  public void setMeetingType(String meetingType) {
    this.meetingType = meetingType;
  }

  public String getSourceType() {
    return sourceType;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * True only for a non-null, non-empty link.
   */
  public boolean hasMeetingUrlLink() {
    return !TextUtils.isEmpty(meetingUrlLink);
  }

  public String getMeetingUrlLink() {
    return meetingUrlLink;
  }

  public void setMeetingUrlLink(String meetingUrlLink) {
    this.meetingUrlLink = meetingUrlLink;
  }

  public MeetingInfo(String json) {
    parseJson(json);
  }

  /**
   * Can be called again on an existing object; keys present overwrite fields, absent keys leave
   * them unchanged.
   */
  public void parseJson(String json) {
    // Skips null, the literal "null" and empty input; a JSONException is only printed.
    if (json != null && !"null".equals(json) && !"".equals(json)) {
      try {
        JSONObject jo = new JSONObject(json);
        if (jo.has("type")) {
          meetingType = jo.optString("type");
        }
        if (jo.has("start_verb")) {
          // The title comes from the "start_verb" key, not from a title key.
          meetingTitle = jo.optString("start_verb");
        }
        if (jo.has("avatars")) {
          avatar = new Avatar(jo.getString("avatars"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String toString() {
    // Labels in the output use an "m" prefix that the field names do not have.
    return "MeetingInfo{" +
            "mMeetingType='" + meetingType + '\'' +
            ", mSourceType='" + sourceType + '\'' +
            ", mSourceId='" + sourceId + '\'' +
            ", mMeetingUrlLink='" + meetingUrlLink + '\'' +
            ", mMeetingAvatar=" + avatar +
            ", mMeetingTitle='" + meetingTitle + '\'' +
            ", mReasonCode=" + reasonCode +
            '}';
  }
}
