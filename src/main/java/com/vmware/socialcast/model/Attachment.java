/*
 * Builds an attachment model from one JSON object, filling the name, URLs, media category and MIME
 * type from whichever keys that payload carries. The main constructor reads keys in a fixed order,
 * and later keys overwrite earlier ones. An optional thumbnail map, keyed by attachment id, can
 * supply the preview image. Equality and hashing depend only on the id.
 */
package com.vmware.socialcast.model;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.vmware.socialcast.util.JsonUtils;

public class Attachment {

  protected String id;
  protected String fileName;
  protected String publicFileName;
  protected Uri url;
  /**
   * Coarse category taken from the content_type prefix or from objectType; it stays null when
   * neither key is present.
   */
  protected MediaType type;
  protected String fileExtension;
  protected String externalHostType;
  
  private String contentType;
  private Uri imageUri;

  public String getId() {
    return id;
  }
  
  public void setId(String id) {
    this.id = id;
  }

  public MediaType getType() {
    return type;
  }
  
  public String getContentType() {
    return contentType;
  }
  
  public void setContentType(String type) {
    contentType = type;
  }
  
  public String getFileName() {
    return fileName;
  }

  public String getFileExtension() {
    return fileExtension;
  }

  public String getExternalHostType() {
    return externalHostType;
  }

  
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getPublicFileName() {
    return publicFileName;
  }

  public Uri getUrl() {
    return url;
  }
  
  public void setUrl(Uri uri) {
    url = uri;
  }
  
  public Uri getImageUri() {
    return imageUri;
  }
  
  public void setImageUri(Uri uri) {
    imageUri = uri;
  }

  public Attachment() {}
  
  /**
   * Parses through the two-argument constructor with no thumbnail map and copies six fields;
   * contentType, externalHostType and imageUri keep their defaults here.
   */
  public Attachment(String json) {
    Attachment a = new Attachment(json, null);
    this.id = a.id;
    this.fileName = a.fileName;
    this.publicFileName = a.publicFileName;
    this.url = a.url;
    this.type = a.type;
    this.fileExtension = a.fileExtension;
  }

  /**
   * Any JSONException stops parsing partway, keeps the fields set so far and is only printed.
   */
  public Attachment(String json, Map<String, Thumbnail> thumbnailMap) {
    try {
      JSONObject jo = new JSONObject(json);
      // optString returns an empty string when "id" is absent, so parsed attachments get a
      // non-null id.
      this.id = jo.optString("id");

      if (jo.has("filename")) {
        this.fileName = jo.getString("filename");
      }
      else if (jo.has("displayName")) {
          this.fileName = jo.getString("displayName");
      }
      
      if (jo.has("external_host_type")) {
          this.externalHostType = JsonUtils.getString(jo, "external_host_type");
      }

      // url can be overwritten later by fullImage.url, then fileUrl, then public_filename; the
      // last one present wins.
      if (jo.has("url")) {
        this.url = Uri.parse(jo.getString("url"));
      }

      if (jo.has("file_extension")) {
        this.fileExtension = JsonUtils.getString(jo, "file_extension");
      }

      if (jo.has("content_type")) {
        this.contentType = jo.optString("content_type");
        String ct = jo.getString("content_type");
        if(ct.startsWith("image"))
          this.type = MediaType.PHOTO;
        else if(ct.startsWith("video"))
          this.type = MediaType.VIDEO;
        else if(ct.startsWith("audio"))
          this.type = MediaType.AUDIO;
        else
          this.type = MediaType.FILE;
      }
      else if (jo.has("objectType")) {
        String objectType = jo.getString("objectType");
        
        // Only objectType "image" maps to PHOTO; every other objectType, such as "video", becomes
        // FILE.
        if("image".equals(objectType)) {
          this.type = MediaType.PHOTO;
        }
        else {
          this.type = MediaType.FILE;
        }

        if (jo.has("mimeType")) {
          this.contentType = jo.getString("mimeType");
        }
        else {
          this.contentType = objectType + "/*";
        }
      }

      if (jo.has("image")) {
        JSONObject io = jo.getJSONObject("image");
        imageUri = Uri.parse(io.getString("url"));
      }
      
      if (jo.has("fullImage")) {
    	  JSONObject io = jo.getJSONObject("fullImage");
    	  this.url = Uri.parse(io.getString("url"));
      }
      
      if (jo.has("fileUrl")) {
    	  this.url = Uri.parse(jo.getString("fileUrl"));
      }

      // A map entry for this id replaces any imageUri read from the "image" key.
      if (thumbnailMap != null && 
          thumbnailMap.containsKey(id))
          this.imageUri = thumbnailMap.get(id).getUri();
      
      if (jo.has("public_filename")) {
          this.publicFileName = jo.getString("public_filename");
          // public_filename is used as both the public name and the final url.
          this.url = Uri.parse(jo.getString("public_filename"));
      }
      // Runs last, after every url override, so the MIME guess uses the final url.
      if (null == this.contentType && null != this.url) {
          this.contentType = getMimeTypeFromUrl(this.url.toString());
      }
      
      
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

    /**
     * Returns null when the URL has no dot or the extension is unknown to the platform
     * MimeTypeMap.
     */
    public String getMimeTypeFromUrl(String url)
    {
        String type = null;
        if(url.lastIndexOf(".") != -1) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    
    @Override
    public boolean equals(Object o) {
      if (this == o) { return true; }
      if (o == null || getClass() != o.getClass()) return false;
      Attachment that = (Attachment) o;
      return id.equals( that.id );
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }
    
    }
