package com.vmware.socialcast.ui.messenger.dto;

import com.vmware.socialcast.model.Post;

import java.util.List;

/**
 * A page of messages for one conversation; offset holds the result code (1, or -1 on failure) and limit the page
 * number that was loaded.
 */
public class MessagesLoadedEvent {
  public String conversationId;
  public List<Post> messages;
  public int offset;
  public int limit;

  public MessagesLoadedEvent(String conversationId, List<Post> messages, int offset, int limit) {
    this.conversationId = conversationId;
    this.messages = messages;
    this.offset = offset;
    this.limit = limit;
  }
}
