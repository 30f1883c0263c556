package com.ixlerio.start;

import android.net.Uri;
import android.os.Bundle;

import com.ixlerio.OnDevice;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.ixlerio.stub.server.Store;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.network.OAuthTokenManager;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What these tests share: a new process and its device on a freshly seeded server, the session, a mailed
 * sign-in code, the clock a minute on.
 */
abstract class Fresh extends OnDevice {

    Store server;

    /** A new process: no session, cache, scheduled refresh, nor subscribers left by an earlier test's screens. */
    @Before
    public void process() throws Exception {
        CommunityServer.shared().reset();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        set(EventBus.class, "defaultInstance", null);
        set(OAuthTokenManager.class, "refreshScheduled", false);
        server = CommunityServer.shared().store();
        device = new Device();
    }

    static IxlerioApi api() {
        return SessionManager.getInstance().getOauthConfig();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A code the sign-in page hands out, as an e-mailed authorize link carries it. */
    static String code(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/easy_auth/sign_in").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + email + "&password=secret").getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return Uri.parse(c.getHeaderField("Location")).getQueryParameter("code");
    }

    /** As if more than a minute had passed since the tokens came: a refresh is no longer "too soon". */
    static void minuteLater() {
        SessionManager.getInstance().getOauthConfig().saveState().putLong("token_refresh_ts", System.currentTimeMillis() - 61000);
    }
}
