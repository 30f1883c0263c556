/*
 * End-to-end stream tests on a simulated device. Each test starts from a new device signed in as
 * the first user, drives screens by label or view id, and checks both the screens and the records
 * kept by the shared community server. Actions by other users are injected with
 * CommunityServer.shared().act, and a pull-to-refresh or a timed wait then brings them onto the
 * screen. The static helpers read private fields of the server's store and its message records by
 * reflection, build temporary files and a PNG for the pickers, and report the newest download
 * destination. StreamRulesTest and SettingsAttachmentsTest reuse some of them.
 */
package com.ixlerio.stream;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.ui.poll.renderers.PollRenderer;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.stream.activities.StreamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Streams: reading, picking, detail, comments, likes, thanks, bookmarks, polls, attachments. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StreamJobsTest extends DeviceTest {

    @Before
    public void setUp() throws Exception {
        newDevice();
        signIn("ada");
    }

    /** A field of the server stand-in's store or of one of its records. */
    @SuppressWarnings("unchecked")
    static <T> T held(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so the
        // field must be declared on that exact class. An unknown name throws NoSuchFieldException.
        // Because the cast is unchecked, a wrong T only fails where the caller uses the value.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        // Needed because the store and record fields are private.
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Looks up a server message record by integer id in the store's messages map, returning null
     * for an unknown id. Id 100 is the seeded post opened through its 1 comment link.
     */
    static Object message(int id) throws Exception {
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        return messages.get(id);
    }

    @Test
    public void pickedStreamOpensAboveHomeAndBackReturnsThere() {
        // carat opens the stream picker. Picking Company opens StreamActivity above the home
        // screen, which is why back lands on MainActivity with the Home title.
        device.tap("carat");
        device.tap("Company");
        assertEquals(StreamActivity.class, device.current().getClass());
        assertEquals("Company", text("toolbar_title"));
        device.back();
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("Home", text("toolbar_title"));
    }

    @Test
    public void textSharedFromAnotherAppIsPostedOnceThePhoneStateIsGranted() {
        device.share("Notes from elsewhere");
        // The first send tap is answered by a phone-state permission request rather than a post,
        // so the tap is repeated once permission is granted.
        device.tap("composerActionBarSendButton");
        device.permissions(true);
        device.tap("composerActionBarSendButton");
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Notes from elsewhere");
    }

    @Test
    public void thanksWithBadgeToTwoPeopleIsPostedAndShown() throws Exception {
        device.tap("postButton");
        device.tap("composerThanksButton");
        device.type("thanksRecipientSearchBox", "Bo");
        device.tap("Bob Builder");
        device.type("thanksRecipientSearchBox", "Cl");
        device.tap("Cleo Carter");
        device.tap("composerActionBarNextButton");
        device.tap("Helpful");
        device.tap("composerActionBarNextButton");
        // The banner joins the recipient names with a bare comma. The stream label checked below
        // uses a comma and a space.
        assertEquals("Send a Helpful badge to Bob Builder,Cleo Carter", text("thanksComposerBannerTextView"));
        device.type("composerEditor", "Thanks for the help");
        device.tap("composerActionBarSendButton");
        assertEquals(MainActivity.class, device.current().getClass());
        device.find("Thanks for the help");
        assertEquals("Ada Lovelace sent thanks To Bob Builder, Cleo Carter", text("streamLabelView"));
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        Object posted = null;
        // Finds the server record by its body, and if several match the last one wins. Type thanks
        // shows the post was sent as thanks rather than as a plain message.
        for (Object m : messages.values()) if ("Thanks for the help".equals(held(m, "body"))) posted = m;
        assertEquals("thanks", held(posted, "type"));
    }

    @Test
    public void bookmarkInDetailTogglesItsTitleAndTheServerFlag() throws Exception {
        device.tap("1 comment");
        assertEquals(DetailActivity.class, device.current().getClass());
        // The menu item's title is the only sign of the bookmark state on screen: Bookmark before,
        // Bookmarked after.
        assertEquals("Bookmark", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        device.menu("action_bookmark");
        assertEquals("Bookmarked", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        // flags is keyed by user id, and 1 is the signed-in user. The same map reference is read
        // again after unbookmarking, near the end of the test.
        Map<Integer, Integer> flags = held(message(100), "flags");
        assertTrue(flags.containsKey(1));
        device.back();
        device.tap("dashboard_more");
        device.tap("bookmarks");
        assertEquals("Bookmarked", text("toolbar_title"));
        device.find("Welcome to the community!");
        device.tap("1 comment");
        device.menu("action_bookmark");
        assertEquals("Bookmark", device.optionsMenu().findItem(com.ixlerio.R.id.action_bookmark).getTitle().toString());
        assertTrue(!flags.containsKey(1));
    }

    @Test
    public void homeStreamRefreshesOnPullAndLiveUpdatesCounts() throws Exception {
        device.find("Welcome to the community!");
        device.back(); // closes the dashboard drawer
        // The second user posts directly on the server, so the post only appears once the
        // pull-to-refresh below fetches it.
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages", "message[body]=Fresh from Bob");
        device.swipe("stream_refresh_layout", "down");
        device.find("Fresh from Bob");
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages/100/likes");
        // The like is never pulled. The test waits 20000 ms, then 100 ms more, for the app's live
        // update to move the count from 1 like to 2.
        device.waitFor(20000);
        device.waitFor(100);
        device.find("2 likes");
    }

    @Test
    public void detailShowsCommentsAndRefreshesOnPull() throws Exception {
        device.tap("1 comment");
        assertEquals(DetailActivity.class, device.current().getClass());
        assertEquals("Glad to be here", text("detailCommentTextView"));
        assertEquals("Add a comment", text("detailComposerLabel"));
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages/100/comments", "comment[text]=Thanks Ada");
        device.scroll("detail_recyclerview");
        // After scrolling to the end of the detail list, an upward swipe refreshes it, moving the
        // count from 1 to 2 comments and showing the new text.
        device.swipe("detail_main_swipe_refresh_layout", "up");
        device.find("2 comments");
        device.scroll("detail_recyclerview");
        device.find("Thanks Ada");
    }

    @Test
    public void commentWithMentionAndFileReachesServer() throws Exception {
        // A real temporary file with content, so the file picker has something to attach and its
        // name can be found on screen.
        java.io.File file = java.io.File.createTempFile("notes", ".txt");
        java.nio.file.Files.write(file.toPath(), "minutes".getBytes());
        device.tap("1 comment");
        device.tap("detailComposerToolbarView");
        device.type("composerEditor", "#des");
        // Typing a hash prefix must raise the tag suggestion list. The editor is then retyped with
        // the mention.
        device.find("composerSuggestionTagLabel");
        device.type("composerEditor", "Hi @bo");
        // Choosing the suggestion replaces the typed prefix with the full display name, which is
        // what the server's text holds after trimming.
        device.tap("Bob Builder");
        device.tap("composerFileAttachmentButton");
        device.pick(file);
        device.find(file.getName());
        device.tap("composerActionBarSendButton");
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("2 comments");
        java.util.List<Object> comments = held(message(100), "comments");
        // Index 1 is the new comment, after the seeded one at index 0.
        Object c = comments.get(1);
        assertEquals("Hi @Bob Builder", ((String) held(c, "text")).trim());
        assertEquals(1, ((java.util.List<?>) held(c, "attachments")).size());
        device.find(file.getName());
        device.tap("detailComposerToolbarView"); // a second comment leaves the composer too
        device.type("composerEditor", "Second one");
        device.tap("composerActionBarSendButton");
        assertEquals(DetailActivity.class, device.current().getClass());
        device.find("Second one");
    }

    @Test
    public void likeShowsLikersThenUnlike() throws Exception {
        device.tap("1 comment");
        device.tap("detailMessageLikeButton");
        assertEquals("2 likes", text("detailMessageStasticLabel"));
        // Two likes on the server: the seeded one plus the signed-in user's.
        assertEquals(2, ((java.util.List<?>) held(message(100), "likes")).size());
        device.tap("detailMessageStasticLabel");
        device.find("Cleo Carter");
        device.find("Ada Lovelace");
        device.back();
        device.tap("detailMessageLikeButton");
        assertEquals("1 like", text("detailMessageStasticLabel"));
        assertEquals(1, ((java.util.List<?>) held(message(100), "likes")).size());
    }

    @Test
    public void pollVoteShowsResults() throws Exception {
        device.tap("1 comment");
        device.tap("Pizza");
        Map<Integer, Integer> votes = held(message(100), "votes");
        // votes maps user id to answer id, so user 1 chose answer 1.
        assertEquals(Integer.valueOf(1), votes.get(1));
        device.tap("View results");
        // One vote out of one gives 100%.
        assertEquals("100%", text("pollResultStatLabel"));
        device.find("1 vote");
        device.tap("View poll");
        device.find("Pizza");
        device.back();
        // The closed detail screen's poll no longer listens for poll events.
        Map<Object, ?> listening = held(de.greenrobot.event.EventBus.getDefault(), "typesBySubscriber");
        for (Object o : listening.keySet())
            if (o instanceof PollRenderer) assertTrue(!((android.app.Activity) ((PollRenderer) o).getContext()).isDestroyed());
    }

    @Test
    public void subscribeFromDetailMenu() throws Exception {
        device.tap("1 comment");
        device.menu("Subscribe");
        // subscribers holds user ids, and 1 is the signed-in user.
        assertTrue(((java.util.Set<?>) held(message(100), "subscribers")).contains(1));
        device.menu("Unsubscribe");
        assertTrue(!((java.util.Set<?>) held(message(100), "subscribers")).contains(1));
    }

    static java.io.File file(String name, byte[] data) throws Exception {
        // Each call makes its own temporary directory, so the file keeps exactly the given name
        // even when the same name is used twice.
        java.io.File f = new java.io.File(java.nio.file.Files.createTempDirectory("h16").toFile(), name);
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    static java.io.File photo() throws Exception {
        // A 40 by 30 ARGB bitmap encoded as PNG gives the pickers a real decodable image. The
        // quality argument 100 has no effect on PNG, which is lossless.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return file("photo.png", out.toByteArray());
    }

    /** Where the download manager was asked to put its latest download. */
    static String lastDownload(Device device) {
        // Goes through Robolectric's shadow of the download manager. The newest request is at
        // count minus one, so calling this before any download fails.
        android.app.DownloadManager dm = (android.app.DownloadManager) device.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = org.robolectric.Shadows.shadowOf(dm);
        return org.robolectric.Shadows.shadowOf(sdm.getRequest(sdm.getRequestCount() - 1)).getDestination().toString();
    }

    @Test
    public void postTypedAfterTurningTheDeviceIsSent() throws Exception {
        device.tap("postButton");
        // Rotating before typing checks that the composer still takes text and sends after the
        // configuration change.
        device.rotate();
        device.type("composerEditor", "Typed after turning");
        device.tap("composerActionBarSendButton");
        assertEquals(MainActivity.class, device.current().getClass());
        device.back(); // closes the dashboard drawer
        device.find("Typed after turning");
    }

    @Test
    public void postToGroupWithPhotoAndFileThenGalleryAndDownloads() throws Exception {
        device.tap("postButton");
        device.tap("composerGroupLabel");
        device.tap("Engineering");
        device.tap("composerGroupSelectorActionBarDoneButton");
        device.type("composerEditor", "Photo day");
        device.tap("composerAttachmentButton");
        device.pick(photo());
        device.tap("composerAttachmentButton");
        // A copy of photo()'s bytes under a new name, so the two images differ only in name and
        // the download path shows which one was saved.
        device.pick(file("second.png", java.nio.file.Files.readAllBytes(photo().toPath())));
        device.tap("composerFileAttachmentButton");
        device.pick(file("agenda.txt", "one, two".getBytes()));
        device.tap("composerActionBarSendButton");
        assertEquals(MainActivity.class, device.current().getClass());
        device.back(); // closes the dashboard drawer
        device.find("Photo day");
        Object posted = null;
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        for (Object m : messages.values()) if ("Photo day".equals(held(m, "body"))) posted = m;
        // 10 is the id of the group chosen in the selector. The three attachments are the two
        // images and the text file.
        assertEquals(Integer.valueOf(10), held(posted, "groupId"));
        assertEquals(3, ((java.util.List<?>) held(posted, "attachments")).size());

        device.tap("post_image");
        device.swipe("images_pager", "left"); // the download is the image shown
        assertEquals("GalleryActivity", device.current().getClass().getSimpleName());
        device.menu("action_download_image");
        device.permissions(true);
        assertEquals("Downloading attachment…", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Image and file downloads both go under the app's own folder inside Download.
        assertTrue(lastDownload(device), lastDownload(device).endsWith("/Download/ixlerio/second.png"));
        device.back();
        device.tap("agenda.txt");
        device.menu("Download");
        assertTrue(lastDownload(device), lastDownload(device).endsWith("/Download/ixlerio/agenda.txt"));
    }

    @Test
    public void editAndDeleteOwnMessageAndComment() throws Exception {
        // A post by the signed-in user made on the server, so it is theirs to edit and delete once
        // the refresh shows it.
        CommunityServer.shared().act("ada@community.example", "POST", "/api/messages", "message[body]=Draft words");
        device.back(); // closes the dashboard drawer
        device.swipe("stream_refresh_layout", "down");
        device.tap("streamTouchCaptureView");
        device.menu("Edit message");
        device.type("composerEditor", "Final words");
        device.tap("composerActionBarSendButton");
        assertEquals("Final words", text("detailTextView"));
        Map<Integer, Object> messages = held(CommunityServer.shared().store(), "messages");
        Object mine = null;
        for (Object m : messages.values()) if ("Final words".equals(held(m, "body"))) mine = m;
        assertTrue(mine != null);
        device.menu("Delete message");
        // button1 is the dialog's positive button. StreamRulesTest taps button2 to decline.
        device.tap("button1");
        assertEquals(MainActivity.class, device.current().getClass());
        // messages is the live store map read earlier, so this sees the deletion.
        assertTrue(!messages.containsValue(mine));

        device.tap("1 comment");
        device.tap("detailCommentEditButton");
        device.type("composerEditor", "Glad indeed");
        device.tap("composerActionBarSendButton");
        assertEquals("Glad indeed", text("detailCommentTextView"));
        java.util.List<Object> comments = held(message(100), "comments");
        assertEquals("Glad indeed", held(comments.get(0), "text"));
        device.tap("detailCommentDeleteButton");
        device.tap("button1");
        // The comments list is the message's own list, read before the delete, so it is empty once
        // the server drops the only comment.
        assertTrue(comments.isEmpty());
    }

    @Test
    public void likeAndUnlikeAComment() throws Exception {
        // Puts a comment on message 101, whose detail the following taps open, as the text check
        // below confirms.
        CommunityServer.shared().act("bob@community.example", "POST", "/api/messages/101/comments", "comment[text]=See you there");
        device.back();
        device.swipe("stream_refresh_layout", "down");
        device.tap("1 comment");
        assertEquals("See you there", text("detailCommentTextView"));
        device.tap("detailCommentLikeButton");
        java.util.List<Object> comments = held(message(101), "comments");
        // The comment's likes list gains one entry for the tap and is empty again after the second
        // tap.
        assertEquals(1, ((java.util.List<?>) held(comments.get(0), "likes")).size());
        device.tap("detailCommentStasticLabel");
        device.find("Ada Lovelace");
        device.back();
        device.tap("detailCommentLikeButton");
        assertEquals(0, ((java.util.List<?>) held(comments.get(0), "likes")).size());
    }

    @Test
    public void mentionsStreamShowsMentionAndHomeLoadsMorePages() throws Exception {
        CommunityServer server = CommunityServer.shared();
        server.act("bob@community.example", "POST", "/api/messages", "message[body]=Hey @ada look");
        // Twelve new posts, one mention and eleven notes, so after the refresh the seeded welcome
        // post is only reached by scrolling further down the home list.
        for (int i = 1; i <= 11; i++) server.act("cleo@community.example", "POST", "/api/messages", "message[body]=Note number " + i);
        device.tap("Notifications");
        assertEquals("@Mentions", text("toolbar_title"));
        device.find("Hey @ada look");
        // Up leaves the mentions stream, and Home is then picked from the drawer.
        device.tap("Navigate up");
        device.tap("Home");
        device.swipe("stream_refresh_layout", "down");
        device.find("Note number 11");
        device.scroll("stream_recyclerview");
        device.find("Welcome to the community!");
    }

    @Test
    public void authorAndGroupOfAMessageOpenTheirScreens() {
        device.back(); // closes the dashboard drawer
        device.tap("Bob Builder");
        assertEquals("UserProfileActivity", device.current().getClass().getSimpleName());
        assertEquals("Bob Builder", text("userProfileNameLabel"));
        device.back();
        // The recipient label leads to the group's screen, titled with the group name.
        device.tap("streamMessageRecipientLabel");
        assertEquals("SocialChatGroupActivity", device.current().getClass().getSimpleName());
        assertEquals("Engineering", text("toolbar_title"));
    }
}
