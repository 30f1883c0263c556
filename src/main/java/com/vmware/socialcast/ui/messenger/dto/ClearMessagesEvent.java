package com.vmware.socialcast.ui.messenger.dto;

/**
 * Carries no data; the event type alone asks for messages to be cleared.
 */
public class ClearMessagesEvent {

}
