/*
 * Bound service that hands the Android account framework the binder of the one authenticator it
 * creates.
 */
package com.vmware.socialcast.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IxlerioAuthenticatorService extends Service {

	private IxlerioAccountAuthenticator authenticator = new IxlerioAccountAuthenticator();

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();

	}

}
