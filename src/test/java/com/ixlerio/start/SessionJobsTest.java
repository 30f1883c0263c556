/*
 * Drives the app's start and session jobs through intents and taps. These cover the intro pager,
 * authorize links carrying a sign-in code, a switch to another community, a silent sign-in from a
 * managed saved account, web links that open items, and push notifications. The helper open wraps
 * a URL in a VIEW intent, token reads the session's refresh token, and color reads a dot's fill
 * for the pager indicator. Each test checks the current activity, the session manager, the cache
 * or the server's stores.
 */
package com.ixlerio.start;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.MainActivity;
import com.vmware.ixlerio.account.IxlerioAccountAuthenticatorActivity;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.ixlerio.ui.group.activities.SocialChatGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The start, links, push and session upkeep, each job run as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends Fresh {

    private void open(String url) {
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private String token() {
        return api().getRefreshToken();
    }

    @Test
    public void introPagesPageOnAndTheirDotsFollow() {
        device.launchMain();
        ViewGroup dots = (ViewGroup) device.find("loginPagerIndicator");
        // The colours of the first two dots are read before the swipe; after one page left, the
        // two dots swap them.
        assertEquals(6, dots.getChildCount());
        int selected = color(dots.getChildAt(0)), other = color(dots.getChildAt(1));
        assertNotEquals(selected, other);
        device.swipe("loginPager", "left");
        assertEquals(other, color(dots.getChildAt(0)));
        assertEquals(selected, color(dots.getChildAt(1)));
    }

    private static int color(View dot) {
        // getCurrent gives the drawable now shown for the dot, which must be a GradientDrawable or
        // the cast fails; its colour list's default is the fill compared.
        return ((GradientDrawable) dot.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void loginFromAuthorizeLinkGoesStraightToHome() throws Exception {
        // The code comes from the sign-in page through code(), as an e-mailed link carries it.
        open("scsocialcastandroid://authorize?code=" + Fresh.code("ada@community.example") + "&community_domain=community.example");
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Engineering");
        assertEquals("https://community.example", SessionManager.getInstance().getCommunity().toString());
        assertFalse(token().isEmpty());
    }

    @Test
    public void authorizeLinkWithBadCodeShowsLoginAndSavesNothing() {
        open("scsocialcastandroid://authorize?code=bad&community_domain=community.example");
        assertEquals(IxlerioAccountAuthenticatorActivity.class, device.current().getClass());
        device.find("loginSignInButton");
        assertTrue(token().isEmpty());
        // No refresh token is kept, neither in memory nor in default preferences under the
        // community URL followed by "_refresh_token".
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(device.app()).getString("https://community.example_refresh_token", null));
    }

    @Test
    public void switchCommunityFromLinkWarnsAgainAfterCancelThenLogsIn() throws Exception {
        signIn("ada");
        String link = "scsocialcastandroid://authorize?community_domain=127.0.0.1&code=";
        open(link + Fresh.code("bob@community.example"));
        // Cancelling the switch keeps Ada signed in; the same link opened again must warn again.
        device.tap("Cancel");
        open(link + Fresh.code("bob@community.example"));
        device.find("message");
        // button1 is the dialog's positive button, which confirms the switch to Bob's community.
        device.tap("button1");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("127.0.0.1", SessionManager.getInstance().getCommunity().getHost());
        assertEquals("Bob Builder", CacheManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void silentReloginWithSavedAccountAfterDataIsCleared() throws Exception {
        // The managed Community restriction is set before sign-in, so the saved account belongs to
        // that community.
        device.restrict("Community", "community.example");
        signIn("ada");
        String before = token();
        // The saved session is gone, in memory too; the managed community's saved account stays and signs in unseen.
        device.clearData();
        // Restoring from an empty Bundle and clearing the cache empty the in-memory session, as
        // Fresh.process does.
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device.launchMain();
        assertEquals(MainActivity.class, device.current().getClass());
        // A different refresh token shows that a new sign-in took place rather than the old token
        // being read back.
        assertNotEquals(before, token());
    }

    @Test
    public void outsideLinksOpenMessageCommentConversationGroupAndTopic() throws Exception {
        signIn("ada");
        open("https://community.example/messages/100");
        // The permission prompt is answered on the first link; the later links open without it.
        device.permissions(true);
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("Welcome to the community!");
        device.back();
        open("https://community.example/messages/100/comments/500");
        // A comment link opens the same detail screen as its message.
        assertEquals(DetailActivity.class, device.current().getClass());
        device.back();
        // Conversation links open the messenger, group links open the group screen, and topic
        // links open the hashtag search.
        open("https://community.example/conversations/30");
        assertEquals(MessengerActivity.class, device.current().getClass());
        device.back();
        open("https://community.example/groups/10");
        assertEquals(SocialChatGroupActivity.class, device.current().getClass());
        device.back();
        open("https://community.example/topics/design");
        assertEquals(HashtagSearchActivity.class, device.current().getClass());
    }

    @Test
    public void pushRegistersShowsAndOpensOnTap() throws Exception {
        signIn("ada");
        // Signing in registered a device on the server for user 1; only the first stored device is
        // checked.
        assertEquals("1", server.devices.values().iterator().next().get("user"));
        Bundle push = new Bundle();
        push.putString("message_id", "100");
        push.putString("notification_type", "reply");
        push.putString("alert", "Bob replied to you");
        device.push(push);
        // "android.text" is the key under which a notification keeps its main text.
        assertEquals("Bob replied to you", device.notifications().get(0).extras.getCharSequence("android.text").toString());
        device.tapNotification(1);
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("Welcome to the community!");
    }

}
