/*
 * Checked base exception; its package-private constructors mean only same-package classes can
 * create or subclass it.
 */
package com.vmware.socialcast.network;

public class RestException extends Exception {
	RestException(String message) {
		super(message);
	}

	RestException(String message, Throwable cause) {
		super(message, cause);
	}
}
