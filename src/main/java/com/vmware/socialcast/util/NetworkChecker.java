package com.vmware.socialcast.util;

import com.vmware.socialcast.network.NetworkUtils;

import java.net.UnknownHostException;

/**
 * Stops a request before it is made when the device has no connected network.
 */
public class NetworkChecker {

    public static void check() throws UnknownHostException {
        if (!NetworkUtils.isNetworkConnected()) {
            throw new UnknownHostException("No network connection");
        }
    }
}
