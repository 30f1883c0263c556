/*
 * Each test starts from a fresh sign-in as ada, creates messages, comments, likes and files with
 * the API's blocking calls, and reads them back. Reads go through the asynchronous calls with one
 * Community.Reply as both callbacks, whose get waits up to 30 seconds and rethrows any error. A
 * long poll runs on its own thread while the test posts.
 */
package com.vmware.socialcast.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Streams, posts, comments, likes, attachments and long-poll updates, called as the screens and
 * their tasks call IxlerioApi.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    /**
     * Id of the stream every test reads, pages and subscribes to.
     */
    private static final String HOME = "1";

    private IxlerioApi api;
    private Context context;

    /**
     * Runs before every test; signIn restores an empty state first, so no test reuses another's
     * token.
     */
    @Before
    public void signIn() throws Exception {
        api = Community.signIn("ada@community.example");
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the message object inside the reply, whose id and body the tests check.
     */
    private JSONObject post(String text) throws Exception {
        return new JSONObject(api.createMessage(context, null, text, null, null)).getJSONObject("message");
    }

    /**
     * Page numbers start at 1; the reply's JSON carries messages and messages_next_page.
     */
    private JSONObject streamPage(int page) throws Exception {
        Community.Reply reply = new Community.Reply();
        api.getStreamMessagesAsync(HOME, page, reply, reply);
        return new JSONObject(reply.get());
    }

    @Test
    public void streamIsReadTenMessagesAPage() throws Exception {
        // Eleven posts, one more than a page holds: with newest first, page 1 holds "page 10" down
        // to "page 1", and page 2 starts with "page 0".
        for (int i = 0; i <= 10; i++) post("page " + i);

        JSONObject first = streamPage(1);
        assertEquals(10, first.getJSONArray("messages").length());
        assertEquals("page 10", first.getJSONArray("messages").getJSONObject(0).getString("body"));
        assertEquals(2, first.getInt("messages_next_page"));
        assertEquals("page 0", streamPage(2).getJSONArray("messages").getJSONObject(0).getString("body"));
    }

    @Test
    public void postedMessageComesFirstInStream() throws Exception {
        JSONObject posted = post("Hello from the test");

        // Ids are compared, not just bodies, so an older message with the same text cannot pass.
        JSONObject newest = streamPage(1).getJSONArray("messages").getJSONObject(0);
        assertEquals(posted.getInt("id"), newest.getInt("id"));
        assertEquals("Hello from the test", newest.getString("body"));
    }

    @Test
    public void commentAndLikeAreCountedOnTheMessage() throws Exception {
        String id = post("Comment and like me").getString("id");

        JSONObject comment = new JSONObject(api.createComment(context, id, "First!", null, null)).getJSONObject("comment");
        assertEquals("First!", comment.getString("text"));
        Community.Reply like = new Community.Reply();
        api.likeMessageAsync(id, like, like);
        // The like names the liker; ada is user 1.
        assertEquals(1, new JSONObject(like.get()).getJSONObject("like").getJSONObject("user").getInt("id"));

        Community.Reply reply = new Community.Reply();
        // A fresh read of the message, so the counts below are what the server now stores.
        api.getMessageAsync(id, reply, reply);
        JSONObject message = new JSONObject(reply.get()).getJSONObject("message");
        assertEquals(1, message.getInt("comments_count"));
        assertEquals(1, message.getInt("likes_count"));
    }

    @Test
    public void uploadedAttachmentArrivesWhole() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        // CRLF line ends and a line shaped like a multipart boundary make any trimming or
        // splitting of the upload show as a byte mismatch.
        byte[] bytes = "line one\r\nline two\r\n--not a boundary--".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);

        String id = api.uploadAttachment(context, Uri.fromFile(file));
        // The id from uploadAttachment addresses the file under the community host's /files path.
        try (InputStream in = new URL("https://community.example/files/" + id).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        JSONArray attached = new JSONObject(api.createMessage(context, null, "See file", Collections.singletonList(Uri.fromFile(file)), null))
                .getJSONObject("message").getJSONArray("attachments");
        assertEquals(1, attached.length());
    }

    @Test
    public void subscriptionReceivesPostAsLongPollUpdate() throws Exception {
        String subscription = new JSONObject(api.createSubscription(null, HOME)).getJSONObject("subscription").getString("subscription_id");
        // getStreamUpdates blocks until an update arrives, so it runs on its own thread while this
        // one posts.
        FutureTask<String> poll = new FutureTask<>(() -> api.getStreamUpdates(subscription));
        new Thread(poll).start();
        int id = post("Live update").getInt("id");

        // Waits at most 30 seconds; the first update's first message must be the post.
        JSONArray updates = new JSONObject(poll.get(30, TimeUnit.SECONDS)).getJSONArray("updates");
        assertEquals(id, updates.getJSONObject(0).getJSONArray("messages").getJSONObject(0).getInt("id"));
    }
}
