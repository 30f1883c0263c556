package com.vmware.socialcast.api;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.ixlerio.stub.server.CommunityServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signs in against the server stand-in as the sign-in page and LoginWebActivity do, and waits for
 * the API's asynchronous replies.
 */
final class Community {

    static final String REDIRECT_URI = "scsocialcastandroid://authorize";

    private Community() {
    }

    /** The API as MainActivity's static block sets it up. */
    static IxlerioApi api() {
        return IxlerioApi.getInstance("YOUR_OAUTH_KEY", "YOUR_OAUTH_SECRET", REDIRECT_URI);
    }

    /** Submits the sign-in form and returns where it sends the browser back to the app. */
    static Uri signInPage(String email, String password) throws Exception {
        CommunityServer.shared();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/easy_auth/sign_in").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return Uri.parse(c.getHeaderField("Location"));
    }

    /** Signs in from a fresh session: the redirect's community becomes the base, its code is exchanged. */
    static IxlerioApi signIn(String email) throws Exception {
        IxlerioApi api = api();
        api.restoreState(new Bundle());
        Uri back = signInPage(email, "secret");
        assertTrue(api.isTrustedUri(back));
        api.setCallbackUri(Uri.parse("https://" + back.getQueryParameter("community_domain")));
        api.getStoredToken(api.extractTenant(back));
        return api;
    }

    /** Both callbacks of an asynchronous call: get() waits for either and returns the body or throws the error. */
    static class Reply extends ResultTask {
        private final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void run() {
            done.countDown();
        }

        String get() throws Exception {
            assertTrue("no reply", done.await(30, TimeUnit.SECONDS));
            if (getError() != null) throw getError();
            return result;
        }
    }
}
