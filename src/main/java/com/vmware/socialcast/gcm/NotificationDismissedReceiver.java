package com.vmware.socialcast.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simple intent to handle when a notification has been dismissed.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the mention maps are emptied, whatever notification was dismissed.
        NotificationHelper.clearMentions();
    }
}
