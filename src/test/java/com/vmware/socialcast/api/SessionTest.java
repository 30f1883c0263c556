/*
 * Each test signs in through Community.signIn, which posts the sign-in form to the shared
 * CommunityServer, checks the redirect, points the API at the redirect's community domain and
 * exchanges its code for a token. The tests then cover reading the signed-in user, recovering from
 * expired tokens, releasing a blocked call with cancelAll, and a sign-in whose calls end in
 * PasswordExpiredException. Counters listens on the default EventBus, which every test shares, so
 * it is registered only around the call under test.
 */
package com.vmware.socialcast.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.ixlerio.stub.server.CommunityServer;
import com.vmware.ixlerio.counter.Counter;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.PasswordExpiredException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signing in with a code, refreshing an expired token, and a 401 that asks for a new password.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** Records the Counter events posted on the bus. */
    public static class Counters {
        /**
         * Codes in delivery order; the test compares the whole list, so an extra or missing event
         * fails it.
         */
        final List<Integer> codes = new ArrayList<>();

        /**
         * The bus finds this method by its onEvent name and Counter parameter, so renaming it
         * stops the recording.
         */
        public void onEvent(Counter counter) {
            codes.add(counter.count);
        }
    }

    @Test
    public void signInWithCodeThenReadCurrentUser() throws Exception {
        IxlerioApi api = Community.signIn("ada@community.example");
        assertFalse(api.isLoginRequired());
        // The host comes from the redirect's community_domain, which signIn made the callback
        // base.
        assertEquals("community.example", api.getCallbackUri().getHost());

        // This fills CacheManager's current user, so it must run before getCurrentUser is read.
        SessionManager.getInstance().restoreCurrentUser();
        User2 me = CacheManager.getInstance().getCurrentUser();
        assertEquals("1", me.getId());
        assertEquals("Ada Lovelace", me.getName());
    }

    @Test
    public void expiredTokenIsRefreshedAndCallRetried() throws Exception {
        IxlerioApi api = Community.signIn("ada@community.example");
        // Kept to show afterwards that the call ran with a new token.
        String expired = api.getAccessToken();
        api.saveState().putLong("token_refresh_ts", 0); // the last refresh was long ago (as INVALIDATE_BEARER_TOKEN sets it)
        // Every token the server has issued now fails, so the next call's first attempt is
        // refused.
        CommunityServer.shared().store().expireAccessTokens();

        // Getting the Home stream at all shows the call was retried after a refresh.
        assertEquals("Home", new JSONObject(api.getStreams()).getJSONArray("streams").getJSONObject(0).getString("name"));
        assertNotEquals(expired, api.getAccessToken());
    }

    @Test
    public void cancellingReleasesACallThatWaitsForItsReply() throws Exception {
        final IxlerioApi api = Community.signIn("ada@community.example");
        // The call runs on its own thread so that this thread stays free to cancel it; whatever it
        // throws on cancel is expected and ignored.
        Thread caller = new Thread(() -> {
            try {
                api.getStreams();
            } catch (Exception cancelled) {
            }
        });
        caller.start();
        // cancelAll repeats because the caller may not be waiting yet when the first one runs; the
        // loop gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (caller.isAlive() && System.currentTimeMillis() < end) api.cancelAll();
        assertFalse("the caller still waits", caller.isAlive());
    }

    @Test
    public void passwordExpiredPostsItsEvent() throws Exception {
        // Signed in as dan, getStreams must throw PasswordExpiredException and post exactly one
        // Counter whose count is 405.
        IxlerioApi api = Community.signIn("dan@community.example");
        Counters counters = new Counters();
        // Registered before the call so that the event is seen, and unregistered in finally so
        // that it cannot record events from later tests.
        EventBus.getDefault().register(counters);
        try {
            api.getStreams();
            fail("no PasswordExpiredException");
        } catch (PasswordExpiredException expected) {
            assertEquals(Collections.singletonList(405), counters.codes);
        } finally {
            EventBus.getDefault().unregister(counters);
        }
    }
}
