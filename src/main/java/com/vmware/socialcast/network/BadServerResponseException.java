/*
 * Signals a bad server response as a RestException, and can optionally carry the server's status
 * code.
 */
package com.vmware.socialcast.network;

public class BadServerResponseException extends RestException {
    /**
     * Stays 0 unless the two-argument constructor sets it.
     */
    public int statusCode;

    public BadServerResponseException(String message) {
        super(message);
    }

    public BadServerResponseException(String message, int statusCode){
        super(message);
        this.statusCode = statusCode;
    }

    public BadServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
