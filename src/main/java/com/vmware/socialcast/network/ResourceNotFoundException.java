/*
 * Unlike the other REST errors here, this extends IOException and always records a status code.
 */
package com.vmware.socialcast.network;

import java.io.IOException;

public class ResourceNotFoundException extends IOException {
	public int statusCode;

	public ResourceNotFoundException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}
}
