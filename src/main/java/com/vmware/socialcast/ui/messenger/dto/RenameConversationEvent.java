package com.vmware.socialcast.ui.messenger.dto;

/**
 * The outcome of renaming a conversation: its id, the new name (null on failure), and 1 on success
 * or -1 on failure.
 */
public class RenameConversationEvent {
  public String conversationId;
  public String name;
  public int status;

  public RenameConversationEvent(String conversationId, String name, int status) {
    this.conversationId = conversationId;
    this.name = name;
    this.status = status;
  }
}
