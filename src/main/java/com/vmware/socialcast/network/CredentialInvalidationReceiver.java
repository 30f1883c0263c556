/*
 * Listens for two app-defined broadcast actions and resets session tokens when either one arrives.
 * A single shared receiver instance is registered through the static register and unregister
 * methods, and onReceive dispatches by action. The credentials action wipes every token from
 * IxlerioApi state and from the default shared preferences. The bearer action overwrites only the
 * bearer token and zeroes its refresh timestamp. Both paths write the same "bearer" preference
 * key.
 */
package com.vmware.socialcast.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.vmware.socialcast.api.IxlerioApi;

public class CredentialInvalidationReceiver extends BroadcastReceiver {

	/**
	 * Created lazily by register and kept afterwards; unregister leaves it set, so later
	 * registrations reuse the same object.
	 */
	private static CredentialInvalidationReceiver instance;

	public static synchronized void register(Context context) {
		if (null == instance) {
			instance = new CredentialInvalidationReceiver();
		} else {
			// Drops every earlier registration of the shared instance before the two filters below
			// are added again.
			unregister(context);
		}
		IntentFilter filter = new IntentFilter("com.vmware.socialcast.INVALIDATE_CREDENTIALS");
		context.registerReceiver(instance, filter);
		filter = new IntentFilter("com.vmware.socialcast.INVALIDATE_BEARER_TOKEN");
		context.registerReceiver(instance, filter);
	}

	public static synchronized void unregister(Context context) {
		if (null != instance) {
			try {
				// Throws IllegalArgumentException when the instance is not registered with this
				// context, for example when unregister is called twice; that case is only logged.
				context.unregisterReceiver(instance);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

    private static final String EMPTY = String.valueOf("");
 
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.vmware.socialcast.INVALIDATE_CREDENTIALS".equals(action)) {
			clearCredentials(context);
			Toast.makeText(context, "Invalidate Credentials", Toast.LENGTH_LONG).show();
		} else if ("com.vmware.socialcast.INVALIDATE_BEARER_TOKEN".equals(action)) {
			invalidateBearerToken(context);
			Toast.makeText(context, "Invalidate Bearer Token", Toast.LENGTH_LONG).show();
		}
	}

	public void clearCredentials(Context context) {
		final Bundle savedBundle = new Bundle();
		// Restoring an empty bundle replaces the API's whole in-memory session state rather than
		// removing single keys.
		IxlerioApi.getInstance().restoreState(savedBundle);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		// commit writes synchronously, so both blanked tokens are persisted before onReceive shows
		// its toast.
		editor.putString("bearer", EMPTY).putString("refresh_token", EMPTY).commit();
	}

	public void invalidateBearerToken(Context context) {
		final IxlerioApi api = IxlerioApi.getInstance();
		Bundle currentBundle = api.saveState();
		// Replaces the bearer with a fixed literal and sets token_refresh_ts to 0;
		// OAuthTokenManager.isRefreshTooSoon, which reads that key, returns false for a zero
		// timestamp.
		currentBundle.putString("bearer", "c0ffee");
		currentBundle.putLong("token_refresh_ts", 0L);
		api.restoreState(currentBundle);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		editor.putString("bearer", "c0ffee").commit();
	}

}
