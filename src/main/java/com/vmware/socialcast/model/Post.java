/*
 * Read access to a versioned post's content, author, type, attachments and timestamps; the version
 * is also writable.
 */
package com.vmware.socialcast.model;

import java.util.Date;
import java.util.List;

public interface Post extends HasStream {

  int getVersion();
  void setVersion(int value);

  String getTitle();
  String getBody();
  String getBodyHtml();
  String getLink();
  User getAuthor();
  StreamItemType getPostType();
  String getUrl();
  String getSummary();
  List<Attachment> getAttachments();
  Date getCreatedAt();
  String getUpdatedAt();

}
