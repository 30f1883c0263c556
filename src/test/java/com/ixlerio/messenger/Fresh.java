package com.ixlerio.messenger;

import android.os.Bundle;

import com.ixlerio.stub.device.Device;
import com.vmware.socialcast.network.OAuthTokenManager;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/** What these tests share: a new process (no session, cache, scheduled refresh nor subscribers of earlier screens) and signing in. */
final class Fresh {
    private Fresh() {
    }

    static Device process() throws Exception {
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        set(EventBus.class, "defaultInstance", null);
        set(OAuthTokenManager.class, "refreshScheduled", false);
        return new Device();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void signIn(Device device, String name) throws Exception {
        device.launchMain();
        device.tap("loginSignInButton");
        device.submit("email=" + name + "@community.example", "password=secret");
    }
}
