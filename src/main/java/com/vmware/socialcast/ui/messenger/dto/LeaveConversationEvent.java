package com.vmware.socialcast.ui.messenger.dto;

/**
 * The outcome of leaving a conversation; position holds the result code, 1 or -1.
 */
public class LeaveConversationEvent {
  public String conversationId;
  public int position;

  public LeaveConversationEvent(String conversationId, int position) {
    this.conversationId = conversationId;
    this.position = position;
  }
}
