package com.vmware.socialcast.ui.messenger.dto;

import com.vmware.socialcast.model.Conversation;

/**
 * A loaded conversation; position holds the result code, 1 on success and -1 on failure.
 */
public class ConversationLoadedEvent {
  public String conversationId;
  public Conversation conversation;
  public int position;

  public ConversationLoadedEvent(String conversationId, Conversation conversation, int position) {
    this.conversationId = conversationId;
    this.conversation = conversation;
    this.position = position;
  }
}
