// Stand-in for android.support.v4.content.j, the support library's LocalBroadcastManager under its
// obfuscated name: receivers registered here get the broadcasts sent here, within the process, on the main
// thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers and filters sit in two parallel lists, index for index. A send matches the filters at
 * once under the lock, then posts one main-looper Runnable that calls each matched receiver with
 * the application context.
 */
public final class j {
    private static j instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private j(Context context) {
        appContext = context;
    }

    /** getInstance(Context) */
    public static synchronized j a(Context context) {
        if (instance == null) {
            instance = new j(context.getApplicationContext());
        }
        return instance;
    }

    /** registerReceiver(BroadcastReceiver, IntentFilter) */
    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    /** unregisterReceiver(BroadcastReceiver) */
    public synchronized void a(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** sendBroadcast(Intent): true when a registered receiver's filter matches */
    public boolean a(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
