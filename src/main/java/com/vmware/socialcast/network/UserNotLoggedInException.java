/*
 * Reports a missing login as a RestException; every constructor starts the message with the same
 * fixed sentence.
 */
package com.vmware.socialcast.network;

/**
 * User is not logged in.
 */
public class UserNotLoggedInException extends RestException {
    public UserNotLoggedInException() {
        super("User is not logged in. ");
    }

    public UserNotLoggedInException(String message) {
        super("User is not logged in. " + message);
    }

    /**
     * Keeps the underlying cause for stack traces while still adding the prefix.
     */
    public UserNotLoggedInException(String message, Throwable cause) {
        super("User is not logged in. " + message, cause);
    }
}
