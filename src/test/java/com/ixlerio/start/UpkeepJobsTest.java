/*
 * Covers accounts, managed settings, invitations, links inside message bodies and the token
 * refresh schedule. Each test drives the app through the device, then checks AccountManager, the
 * session, the cache, the Robolectric WebView and toast shadows, or the server. The server is also
 * called directly to confirm it accepts what the app kept. The refresh tests wait two hours and
 * use minuteLater to move the last refresh out of the one-minute "too soon" window.
 */
package com.ixlerio.start;

import android.content.Intent;
import android.net.Uri;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, managed settings, links inside text, token refresh and the session's end. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepJobsTest extends Fresh {

    @Test
    public void accountAddedFromTheSystemSettings() throws Exception {
        device.addAccount();
        device.tap("loginSignInButton");
        device.submit("email=cleo@community.example", "password=secret");
        android.accounts.AccountManager am = android.accounts.AccountManager.get(device.app());
        android.accounts.Account[] accounts = am.getAccountsByType("com.vmware.socialcast.account");
        assertEquals(1, accounts.length);
        // The saved account carries the community URL and the same refresh token as the live
        // session.
        assertEquals("https://community.example", am.getUserData(accounts[0], "community_domain"));
        assertEquals(api().getRefreshToken(), am.getUserData(accounts[0], "refresh_token"));
        // That refresh token, posted to the token endpoint, still yields an access token, so the
        // saved copy is live on the server.
        assertTrue(CommunityServer.shared().act("cleo@community.example", "POST", "/oauth2/token",
                "grant_type=refresh_token", "refresh_token=" + api().getRefreshToken()).contains("access_token"));
    }

    @Test
    public void managedCommunityPresetsTheSignInPage() throws Exception {
        device.launchMain();
        // The restriction is set after launch and still presets the sign-in page's default_domain
        // and the session's community.
        device.restrict("Community", "community.example");
        device.tap("loginSignInButton");
        assertTrue(shadowOf(device.webView()).getLastLoadedUrl().endsWith("&default_domain=community.example"));
        assertEquals("community.example", SessionManager.getInstance().getCommunity().getHost());
    }

    @Test
    public void invitationIsAcceptedAndTheNewMemberIsIn() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/invites/accept/inv-nia")));
        device.submit("name=Nia Newbie", "password=welcome");
        // A second form is then submitted with no fields.
        device.submit();
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("Nia Newbie", CacheManager.getInstance().getCurrentUser().getName());
        assertEquals("community.example", SessionManager.getInstance().getCommunity().getHost());
        // The server's userinfo for the new member shows the name given in the form.
        assertTrue(CommunityServer.shared().act("nia@community.example", "GET", "/api/userinfo").contains("Nia Newbie"));
    }

    @Test
    public void badInvitationLeftByBackClosesTheApp() throws Exception {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/invites/accept/inv-bogus")));
        device.back();
        // No current activity means going back from a bad invitation closed the app.
        assertNull(device.current());
    }

    @Test
    public void linksInsideTextAndHtmlBodiesOpenTheirTargets() throws Exception {
        // Bob's message is posted before Ada signs in, so it is in her first stream load.
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages",
                "message[body]=See https://community.example/messages/100", "message[group_id]=10");
        signIn("ada");
        device.tapLink("Design review on Friday #design", "#design");
        assertEquals(HashtagSearchActivity.class, device.current().getClass());
        device.back();
        device.tapLink("See https://community.example/messages/100", "https://community.example/messages/100");
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("Welcome to the community!");
    }

    @Test
    public void tokensRefreshOnScheduleAndOnUnauthorized() throws Exception {
        signIn("ada");
        String first = api().getAccessToken();
        Fresh.minuteLater();
        // 7200 * 1000 ms is two hours; with the stamp backdated, the scheduled refresh gives a new
        // access token.
        device.waitFor(7200 * 1000);
        String second = api().getAccessToken();
        assertNotEquals(first, second);
        server.expireAccessTokens();
        Fresh.minuteLater();
        // With access tokens expired, opening the group meets an unauthorized reply, which
        // refreshes the token; the group still opens in MainActivity.
        device.tap("History Club");
        assertNotEquals(second, api().getAccessToken());
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("History Club", ((android.widget.TextView) device.find("toolbar_title")).getText().toString());
    }

    @Test
    public void scheduledRefreshSkippedAsTooSoonSchedulesTheNext() throws Exception {
        signIn("ada");
        String first = api().getAccessToken();
        // Without minuteLater, the sign-in stamp still counts as recent, so the scheduled refresh
        // is skipped and the token stays the same.
        device.waitFor(7200 * 1000);
        assertEquals(first, api().getAccessToken());
        Fresh.minuteLater();
        // The skipped run has scheduled another; once the stamp is backdated, that run does
        // refresh.
        device.waitFor(7200 * 1000);
        assertNotEquals(first, api().getAccessToken());
    }

    @Test
    public void linkToAnItemThatCannotBeFoundShowsAToast() throws Exception {
        signIn("ada");
        // A group link with no id finds nothing, so a toast is shown and MainActivity stays
        // current.
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/groups/")));
        assertEquals("This group or message could not be found", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, device.current().getClass());
    }
}
