package com.vmware.socialcast.gcm;

import com.vmware.socialcast.network.SessionManager;

/**
 * Starts registration again through the session's GCM state each time a() is invoked.
 */
public class IxlerioInstanceIDListenerService extends com.google.android.gms.iid.b {
    @Override
    public void a() {
        //Make sure Ixlerio is informed about this change
        SessionManager.getInstance().getGcmState().register(getApplicationContext());
    }
}
