package com.vmware.socialcast.ui.messenger.dto;

/**
 * Carries no data; the event type alone asks for the messages to be redrawn.
 */
public class ClearMessagesEvent {

}
