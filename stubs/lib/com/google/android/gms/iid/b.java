// Stand-in for com.google.android.gms.iid.b, Google Play services' InstanceIDListenerService under its
// obfuscated name: started with an Intent of action com.google.android.gms.iid.InstanceID (by whoever
// decides the tokens must be refreshed), it calls a() (onTokenRefresh).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class b extends Service {
    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    public b() {
    }

    /** onTokenRefresh() */
    public void a() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            a();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
