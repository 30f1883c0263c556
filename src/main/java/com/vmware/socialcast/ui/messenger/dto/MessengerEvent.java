package com.vmware.socialcast.ui.messenger.dto;

/**
 * Conversation id, text and a start/end range, all set directly.
 */
public class MessengerEvent {
  public String conversationId;
  public String text;
  public int start;
  public int end;
}
