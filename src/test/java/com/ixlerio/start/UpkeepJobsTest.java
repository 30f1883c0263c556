package com.ixlerio.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.ixlerio.stub.server.Store;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.api.IxlerioApi;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, managed settings, links inside text, token refresh and the session's end. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepJobsTest {

    private Device device;
    private Store server;

    @Before
    public void setUp() throws Exception {
        // A new process has no refresh scheduled.
        java.lang.reflect.Field scheduled = com.vmware.socialcast.network.OAuthTokenManager.class.getDeclaredField("refreshScheduled");
        scheduled.setAccessible(true);
        scheduled.setBoolean(null, false);
        CommunityServer.shared().reset();
        server = CommunityServer.shared().store();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device = new Device();
    }

    private void signIn(String email) throws Exception {
        device.launchMain();
        device.tap("loginSignInButton");
        device.submit("email=" + email, "password=secret");
    }

    private static String code(String email) throws Exception {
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

    private static IxlerioApi api() {
        return SessionManager.getInstance().getOauthConfig();
    }

    /** As if more than a minute had passed since the tokens came: a refresh is no longer "too soon". */
    private static void minuteLater() {
        api().saveState().putLong("token_refresh_ts", System.currentTimeMillis() - 61000);
    }

    @Test
    public void managedCommunityPresetsTheSignInPage() throws Exception {
        device.launchMain();
        device.restrict("Community", "community.example");
        device.tap("loginSignInButton");
        assertTrue(shadowOf(device.webView()).getLastLoadedUrl().endsWith("&default_domain=community.example"));
        assertEquals("community.example", SessionManager.getInstance().getCommunity().getHost());
    }

    @Test
    public void invitationIsAcceptedAndTheNewMemberIsIn() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/invites/accept/inv-nia")));
        device.submit("name=Nia Newbie", "password=welcome");
        device.submit();
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("Nia Newbie", CacheManager.getInstance().getCurrentUser().getName());
        assertEquals("community.example", SessionManager.getInstance().getCommunity().getHost());
        assertTrue(CommunityServer.shared().act("nia@community.example", "GET", "/api/userinfo").contains("Nia Newbie"));
    }

    @Test
    public void linksInsideTextAndHtmlBodiesOpenTheirTargets() throws Exception {
        signIn("ada@community.example");
        device.tapLink("Design review on Friday #design", "#design");
        assertEquals(HashtagSearchActivity.class, device.current().getClass());
        device.back();
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages",
                "message[body]=See https://community.example/messages/100", "message[group_id]=10");
        device.swipe("stream_refresh_layout", "down");
        device.tapLink("See https://community.example/messages/100", "https://community.example/messages/100");
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("Welcome to the community!");
    }

    @Test
    public void tokensRefreshOnScheduleAndOnUnauthorized() throws Exception {
        signIn("ada@community.example");
        String first = api().getAccessToken();
        minuteLater();
        device.waitFor(7200 * 1000);
        String second = api().getAccessToken();
        assertNotEquals(first, second);
        server.expireAccessTokens();
        minuteLater();
        device.swipe("stream_refresh_layout", "down");
        assertNotEquals(second, api().getAccessToken());
        device.find("Welcome to the community!");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void scheduledRefreshSkippedAsTooSoonSchedulesTheNext() throws Exception {
        signIn("ada@community.example");
        String first = api().getAccessToken();
        device.waitFor(7200 * 1000);
        assertEquals(first, api().getAccessToken());
        minuteLater();
        device.waitFor(7200 * 1000);
        assertNotEquals(first, api().getAccessToken());
    }

    @Test
    public void expiredRefreshLeadsBackToLogin() throws Exception {
        signIn("ada@community.example");
        server.expireRefreshTokens();
        minuteLater();
        device.swipe("stream_refresh_layout", "down");
        device.find("Your access has expired. Please log in again.");
        device.tap("Log in");
        assertEquals(IxlerioAccountAuthenticatorActivity.class, device.current().getClass());
        device.find("loginSignInButton");
        assertTrue(api().getRefreshToken().isEmpty());
    }

    @Test
    public void linkToAnItemThatCannotBeFoundShowsAToast() throws Exception {
        signIn("ada@community.example");
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/groups/")));
        assertEquals("This group or message could not be found", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, device.current().getClass());
    }
}
