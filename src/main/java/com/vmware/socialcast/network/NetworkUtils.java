/*
 * Reports whether the application context's active network exists and is connected.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vmware.socialcast.SocialcastApplication;

public class NetworkUtils {

	public static boolean isNetworkConnected() {
	    ConnectivityManager cm = (ConnectivityManager)SocialcastApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no default network is up, and that case counts as
	    // not connected.
	    if (ni != null) 
	    	return ni.isConnected();
	    else 
	    	return false;
	}
}
