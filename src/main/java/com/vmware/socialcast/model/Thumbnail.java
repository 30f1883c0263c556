/*
 * Extracts an attachment's 480-pixel thumbnail URL and its size from JSON. The size data sits two
 * levels down inside thumbnail_metadata. The object may arrive bare or wrapped under "group".
 */
package com.vmware.socialcast.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Thumbnail {
  protected String attachmentId;
  protected Uri uri;
  protected int width;
  protected int height;
  
  public String getAttachmentId() {
      return attachmentId;
  }
  
  public Uri getUri() {
      return uri;
  }

  public Thumbnail() {}

  public Thumbnail(String json) {
      try {
          JSONObject jo = new JSONObject(json);

          if (jo.has("group")) {
              jo = jo.getJSONObject("group");
          }
          
          // Links the thumbnail to an attachment; Attachment looks thumbnails up by this id.
          if (jo.has("attachment_id")) {
              this.attachmentId = jo.optString("attachment_id");
          }
          
          if (jo.has("thumbnails")) {
              // Reads the value as a string and parses it again, so an object value is handled
              // through its JSON text.
              String thumbnails = jo.optString("thumbnails");
              JSONObject thumbnailsJson = new JSONObject(thumbnails);
              
              if (thumbnailsJson.has("scaled480")) {
                  this.uri = Uri.parse(thumbnailsJson.optString("scaled480"));
              }
          }
          
          if (jo.has("thumbnail_metadata")) {
              String metadata = jo.optString("thumbnail_metadata");
              JSONObject metadataJson = new JSONObject(metadata);
              
              if (metadataJson.has("scaled480")) {
                  // Nested three deep: thumbnail_metadata, then scaled480, then width and height.
                  String scaled = metadataJson.optString("scaled480");
                  JSONObject photo = new JSONObject(scaled);
                  
                  // width and height are read as numbers; missing or unreadable values give 0.
                  // The catch below handles only JSONException.
                  this.width = photo.optInt("width");
                  this.height = photo.optInt("height");
              }
          }
      }
      catch (JSONException e) {
          e.printStackTrace();
      }
  }
}
