package com.ixlerio.stream;

import android.os.Bundle;

import com.ixlerio.OnDevice;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/** What the stream tests share: a device on a freshly seeded server, its screen printed when a test fails, its screens closed after. */
abstract class DeviceTest extends OnDevice {

    @Rule
    public TestWatcher dump = new TestWatcher() {
        @Override protected void failed(Throwable e, Description d) {
            if (device != null) System.out.println("SCREEN " + d.getMethodName() + "\n" + device.screen());
        }
    };

    /** Leaves no screen running into the next test: each is closed as the back key does. */
    @After
    public void tearDown() {
        for (int i = 0; i < 20 && device != null && device.current() != null; i++) device.back();
        // Work the closed screens had queued for coming frames runs now, not in the next test.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** A new device with no session nor cache, on the server as seeded. */
    void newDevice() throws Exception {
        CommunityServer.shared().reset();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device = new Device();
    }
}
