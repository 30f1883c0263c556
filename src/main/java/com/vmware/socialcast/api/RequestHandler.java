package com.vmware.socialcast.api;

import com.vmware.socialcast.model.PushSettings;
import com.vmware.socialcast.network.RestException;

/**
 * Registers this device for push notifications with the community.
 */
public interface RequestHandler {
	void registerDevice(String registrationId, String userId, PushSettings settings) throws RestException;

	void unregisterDevice(String registrationId, String userId) throws RestException;
}
