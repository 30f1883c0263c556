/*
 * Parses one like from JSON and compares likes by id; null, "null" or empty input leaves every
 * field unset.
 */
package com.vmware.socialcast.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.vmware.ixlerio.json.UserParser;
import com.vmware.socialcast.util.DateUtils2;

public class Like implements Liker {

  private String id;

  private User user;

  private Boolean unlikable;

  private Date createdAt;

  public Like(String json){
    if(json != null && !"null".equals(json) && !"".equals(json)){
      try {
        JSONObject jo = new JSONObject(json);
        // Accepts the object either bare or wrapped under "likes".
        if(jo.has("likes")){
          jo = jo.getJSONObject("likes");
        }
        id = jo.optString("id");
        // optBoolean defaults to false when "unlikable" is missing.
        unlikable = jo.optBoolean("unlikable");
        // The user JSON is passed on as a string; missing "user" passes an empty string.
        user = UserParser.parseUser(jo.optString("user"));
        createdAt = new Date(DateUtils2.parseTimestamp(jo.optString("created_at")));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public User getUser() {
    return user;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Like like = (Like) o;
    // Two likes whose ids are both null count as equal.
    return id == null ? like.id == null : id.equals(like.id);
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }
}
