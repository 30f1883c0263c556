// Stand-in for com.google.android.gms.gcm.a, Google Cloud Messaging's GcmListenerService under its obfuscated
// name. Push messages come from outside: whoever delivers one starts this service with an Intent of action
// com.google.android.c2dm.intent.RECEIVE whose extras are the message (the sender under "from"); the
// service hands it to a(from, data) off the main thread, as the real one does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class a extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public a() {
    }

    /** onMessageReceived(String from, Bundle data) */
    public void a(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    a(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
