package com.ixlerio.messenger;

import android.os.Bundle;

import com.ixlerio.OnDevice;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.OAuthTokenManager;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * What these tests share: a new process (no session, cache, scheduled refresh nor subscribers of earlier screens) and its
 * device, Ada signed in, second parties' calls, sending.
 */
abstract class Fresh extends OnDevice {

    CommunityServer server;

    @Before
    public void process() throws Exception {
        server = CommunityServer.shared();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        set(EventBus.class, "defaultInstance", null);
        set(OAuthTokenManager.class, "refreshScheduled", false);
        device = new Device();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Ada, with her dashboard scrolled to its end, where the conversations are. */
    void signIn() throws Exception {
        signIn("ada");
        device.scroll("all_memberships");
    }

    boolean has(String key) {
        try {
            device.find(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    String asBob(String method, String path, String... fields) throws Exception {
        return server.act("bob@community.example", method, path, fields);
    }

    void send(String words) {
        device.type("composerTextInput", words);
        device.tap("composerSendButton");
    }
}
