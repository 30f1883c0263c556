/*
 * Holds no fields, so only its type carries meaning to whoever receives it.
 */
package com.vmware.socialcast.ui.messenger.dto;

public class ReloadMessagesEvent {

}
