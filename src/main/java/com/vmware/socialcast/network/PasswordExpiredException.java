package com.vmware.socialcast.network;

/**
 * User's password has expired and needs to be updated to continue to use the system.
 */
public class PasswordExpiredException extends RestException {
    /**
     * Package-private, so only classes in this package can throw it.
     */
    PasswordExpiredException(String message) {
        super(message);
    }
}
