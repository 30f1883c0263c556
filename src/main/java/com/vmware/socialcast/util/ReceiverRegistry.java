/*
 * Calls j.a with SocialcastApplication.getAppContext() on every call; nothing is held here.
 */
package com.vmware.socialcast.util;

import android.support.v4.content.j;

import com.vmware.socialcast.SocialcastApplication;

/**
 * The app's in-process broadcast manager.
 */
public class ReceiverRegistry {

    public static j getInstance() {
        return j.a(SocialcastApplication.getAppContext());
    }
}
