package com.vmware.socialcast.ui.messenger.dto;

/**
 * Conversation id, text and a start/end range, all set directly; the conversation tasks also set
 * the action asked for, its result (1 or -1) and the user id.
 */
public class MessengerEvent {
  public String conversationId;
  public String text;
  public int start;
  public int end;
  public int action;
  public int result;
  public String userId;
}
