package com.vmware.socialcast.ui.messenger.dto;

import com.vmware.socialcast.model.Activity2;

/**
 * The outcome of sending one message: the posted activity (null on failure), the conversation, the
 * temporary id the pending message was shown under, and 1 on success or -1 on failure.
 */
public class MessageUpdateEvent {
  public Activity2 message;
  public String conversationId;
  public String messageId;
  public int status;

  public MessageUpdateEvent(Activity2 message, String conversationId, String messageId, int status) {
    this.message = message;
    this.conversationId = conversationId;
    this.messageId = messageId;
    this.status = status;
  }
}
