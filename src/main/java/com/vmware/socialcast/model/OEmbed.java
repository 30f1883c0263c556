/*
 * Reads an oEmbed link preview from a JSON object whose "oembed" key holds the embed details,
 * while id, url fallback and media files come from the outer object. Without an "oembed" key
 * nothing is filled in; a JSONException stops parsing and is only printed.
 */
package com.vmware.socialcast.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OEmbed extends Actor {
  
  protected String id;
  protected String type;
  protected String url;
  protected int width;
  protected int height;
  protected String title;
  protected String description;
  protected String thumbnailUrl;
  
  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }
  
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public OEmbed() {}

  public OEmbed(String json) {
    try {
      JSONObject jo = new JSONObject(json);
      // id is read from the outer object, not from the embed object.
      if(jo.has("oembed")){
        JSONObject oembed = jo.getJSONObject("oembed");
        id = jo.optString("id");
        // type is required; if it is missing, getString throws and every later field stays unset.
        type = oembed.getString("type");
        if (oembed.has("title")) {
          title = oembed.getString("title");
        }
        // The literal text "null" is treated as no description.
        if (oembed.has("description") && !"null".equals(oembed.getString("description"))) {
          description = oembed.getString("description");
        }
        // The embed's own url wins; the outer url is used only when the embed has none.
        if (oembed.has("url")) {
          url = oembed.getString("url");
        } else if(jo.has("url")) {
          url = jo.getString("url");
        }
        if (oembed.has("width")) {
          width = oembed.optInt("width");
        }
        if (oembed.has("height")) {
          height = oembed.optInt("height");
        }
        // With media_files present, the embed's thumbnail_url is never consulted, even if the
        // array is empty.
        if (jo.has("media_files")) {
          if (jo.getJSONArray("media_files").length() > 0) {
            JSONObject mo = jo.getJSONArray("media_files").getJSONObject(0);
            if (mo.has("thumbnails")) {
              // getString throws if "scaled480" is missing, which ends parsing at this point.
              thumbnailUrl = mo.getJSONObject("thumbnails").getString("scaled480");
            }
            if (mo.has("thumbnail_url")) {
              // Overrides the scaled480 value when both keys exist.
              thumbnailUrl = mo.getString("thumbnail_url");
            }
          }
        } else if (oembed.has("thumbnail_url")) {
          thumbnailUrl = oembed.getString("thumbnail_url");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
