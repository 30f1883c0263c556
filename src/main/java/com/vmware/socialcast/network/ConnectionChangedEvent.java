package com.vmware.socialcast.network;

/**
 * Posted when the device's network connection changes: state 1 is connected, 0 disconnected.
 */
public class ConnectionChangedEvent {
	public static final int CONNECTED = 1;
	public static final int DISCONNECTED = 0;

	public final int state;

	public ConnectionChangedEvent(int state) {
		this.state = state;
	}
}
