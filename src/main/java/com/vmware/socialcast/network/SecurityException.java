/*
 * Reports an expired or invalid bearer token; every message starts with that fixed explanation,
 * followed by any caller text.
 */
package com.vmware.socialcast.network;

public class SecurityException extends RestException {
	public SecurityException() {
		super("Rest request failed because the bearer token is expired or invalid. ");
	}

	public SecurityException(String message) {
		super("Rest request failed because the bearer token is expired or invalid. " + message);
	}
}
