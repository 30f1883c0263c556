package com.vmware.socialcast.ui.messenger.dto;

/**
 * Asks to leave a conversation; carries its list position.
 */
public class LeaveConversationEvent {
  public String conversationId;
  public int position;

  public LeaveConversationEvent(String conversationId, int position) {
    this.conversationId = conversationId;
    this.position = position;
  }
}
