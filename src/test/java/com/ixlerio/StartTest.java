/*
 * Drives the app on a Robolectric device stub against the stub community server, covering launch,
 * sign-in, relaunch and logout. setUp resets the OAuth state and the cache before each test,
 * because these live in memory for the whole run and would otherwise let one test start signed in.
 * A new Device is made each time. Results are checked on screen, through the current activity and
 * the views found, and in the server's device records.
 */
package com.ixlerio;

import android.os.Bundle;

import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.ixlerio.stub.server.Store;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: launching, signing in through the sign-in page, launching again, logging out and in again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Device device;
    private Store server;

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared().store();
        // A new process holds no session: drop what an earlier test left in memory.
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device = new Device();
    }

    /**
     * These are the same steps as OnDevice.signIn for ada; this class does not extend OnDevice, so
     * it keeps its own copy.
     */
    private void signIn() throws Exception {
        device.launchMain();
        device.tap("loginSignInButton");
        device.submit("email=ada@community.example", "password=secret");
    }

    private boolean serverKnowsDeviceOf(int userId) {
        // Device records are string maps, so the id is compared as text: 1 matches a "user" value
        // of "1".
        for (Map<String, String> d : server.devices.values()) if (String.valueOf(userId).equals(d.get("user"))) return true;
        return false;
    }

    @Test
    public void launchWithoutAccountShowsLogin() {
        device.launchMain();
        assertEquals(IxlerioAccountAuthenticatorActivity.class, device.current().getClass());
        device.find("loginSignInButton");
    }

    @Test
    public void signInLandsOnDashboardWithGroupsAndConversations() throws Exception {
        signIn();
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Engineering");
        device.find("Design");
        // The list is scrolled so the conversation row comes into view before it is looked for.
        device.scroll("all_memberships");
        device.find("Ada and Bob");
    }

    @Test
    public void launchAgainWithSavedAccountGoesStraightIn() throws Exception {
        signIn();
        while (device.current() != null) device.back();
        device.launchMain();
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Engineering");
    }

    @Test
    public void logoutReturnsToLoginAndServerForgetsDevice() throws Exception {
        signIn();
        // Signing in as ada registers this device on the server under her user id, 1.
        assertTrue(serverKnowsDeviceOf(1));
        device.tap("dashboard_more");
        device.tap("settings");
        device.tap("settingsLogoutButton");
        // button1 is the dialog's positive button, which confirms the logout.
        device.tap("button1");
        assertEquals(IxlerioAccountAuthenticatorActivity.class, device.current().getClass());
        assertFalse(serverKnowsDeviceOf(1));
        // Logout must also clear the in-memory refresh token, not only the server's device record.
        assertTrue(SessionManager.getInstance().getOauthConfig().getRefreshToken().isEmpty());
        // Signing in again in the same run lands on Home, as the one login screen left.
        device.tap("loginSignInButton");
        device.submit("email=bob@community.example", "password=secret");
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Bob Builder");
    }
}
