/*
 * Checks what the user sees when the server ends or holds up the session. In two tests, refresh
 * tokens are expired on the server and the last refresh is backdated with minuteLater, so the next
 * call needs a refresh, the refresh fails, and an "access has expired" prompt appears. In the
 * other two, Dan and Eve sign in and the server holds them up with an expired password or new
 * terms. Each passes that step and is then checked by assertHome.
 */
package com.ixlerio.start;

import com.ixlerio.MainActivity;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** When the server ends or holds up the session: an expired refresh, an expired password, new terms. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndsTest extends Fresh {

    @Test
    public void expiredRefreshLeadsBackToLogin() throws Exception {
        signIn("ada");
        server.expireRefreshTokens();
        // Without the backdated stamp, the refresh would count as too soon and be skipped, and the
        // expiry would not show yet.
        Fresh.minuteLater();
        device.tap("History Club");
        device.find("Your access has expired. Please log in again.");
        device.tap("Log in");
        assertEquals(IxlerioAccountAuthenticatorActivity.class, device.current().getClass());
        device.find("loginSignInButton");
        // After going back to login from the prompt, the stored refresh token is left empty.
        assertTrue(SessionManager.getInstance().getOauthConfig().getRefreshToken().isEmpty());
    }

    @Test
    public void sendAfterTheRefreshExpiredIsNotSentAndAsksToLogIn() throws Exception {
        signIn("ada");
        // The list is scrolled so the Ada and Bob row can be tapped.
        device.scroll("all_memberships");
        device.tap("Ada and Bob");
        server.expireRefreshTokens();
        Fresh.minuteLater();
        device.type("composerTextInput", "Too late");
        device.tap("composerSendButton");
        // The message stays marked unsent for retry, and the same log-in prompt appears.
        device.find("Not sent. Tap to retry.");
        device.find("Your access has expired. Please log in again.");
    }

    @Test
    public void expiredPasswordIsChangedThenTheAppGoesOn() throws Exception {
        signIn("dan");
        // The password prompt shows over MainActivity, not over the login screen.
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Your password has expired. Please change it.");
        device.tap("Change password");
        device.submit("password=fresh");
        assertHome("Dan Expired");
    }

    @Test
    public void newTermsAreAcceptedThenTheAppGoesOn() throws Exception {
        signIn("eve");
        assertEquals(MainActivity.class, device.current().getClass());
        device.tap("OK");
        device.submit("accept=yes");
        assertHome("Eve Policies");
    }

    /**
     * Checks the cached user and the toolbar name, that the seeded stream message is shown, and
     * that the server has at least one device registered.
     */
    private void assertHome(String user) {
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Design review on Friday #design");
        assertEquals(user, CacheManager.getInstance().getCurrentUser().getName());
        device.find("sc_toolbar");
        assertEquals(user, text("user_name"));
        assertFalse(server.devices.isEmpty());
    }
}
