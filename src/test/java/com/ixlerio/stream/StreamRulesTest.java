/*
 * Checks the limits around the stream flows on a simulated device. Send and Next stay disabled
 * until the input they need is there. Declined dialogs and pickers leave screens and server
 * records unchanged. Attachment sources the community leaves off stay hidden, and a refused
 * storage permission starts no download. Each test starts from a new device signed in as the first
 * user, and server records are read with StreamJobsTest's reflective held and message helpers.
 */
package com.ixlerio.stream;

import android.view.View;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.server.CommunityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.ixlerio.stream.StreamJobsTest.held;
import static com.ixlerio.stream.StreamJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the stream jobs rest on: what the composer refuses, what a declined step leaves, what the community turns off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamRulesTest extends DeviceTest {

    @Before
    public void setUp() throws Exception {
        newDevice();
        signIn("ada");
    }

    @Test
    public void composerRefusesEmptyCommentAndThanksWithoutText() throws Exception {
        device.tap("1 comment");
        device.tap("detailComposerToolbarView");
        // Send starts disabled on an empty comment. Whitespace-only text is tapped anyway, and the
        // composer must stay open with the seeded comment count still 1.
        assertFalse(device.find("composerActionBarSendButton").isEnabled());
        device.type("composerEditor", "   ");
        device.tap("composerActionBarSendButton");
        assertEquals("ComposerActivity", device.current().getClass().getSimpleName());
        assertEquals(1, ((List<?>) held(message(100), "comments")).size());
        // Two backs: first out of the composer, then out of the detail screen.
        device.back();
        device.back();

        device.tap("postButton");
        device.tap("composerThanksButton");
        device.type("thanksRecipientSearchBox", "Bo");
        device.tap("Bob Builder");
        device.tap("composerActionBarNextButton");
        device.back(); // from the badges, Next follows the chosen recipients
        assertTrue(device.find("composerActionBarNextButton").isEnabled());
        device.tap("composerActionBarNextButton");
        device.tap("Helpful");
        device.tap("composerActionBarNextButton");
        // Recipients and a badge are chosen but no text is typed, so Send must stay disabled.
        assertFalse(device.find("composerActionBarSendButton").isEnabled());
    }

    @Test
    public void declinedStepsChangeNothing() throws Exception {
        device.tap("carat");
        device.back(); // no stream picked
        assertEquals(MainActivity.class, device.current().getClass());

        CommunityServer.shared().act("ada@community.example", "POST", "/api/messages", "message[body]=Keep me");
        device.back(); // closes the dashboard drawer
        device.swipe("stream_refresh_layout", "down");
        device.tap("streamTouchCaptureView");
        device.menu("Delete message");
        device.tap("button2"); // No
        // The detail still shows the post after No, so it was neither deleted nor left.
        assertEquals("Keep me", ((android.widget.TextView) device.find("detailTextView")).getText().toString());
        device.back();

        device.tap("1 comment");
        device.tap("detailCommentDeleteButton");
        device.tap("button2");
        // Declining the comment delete leaves the seeded comment on the server.
        assertEquals(1, ((List<?>) held(message(100), "comments")).size());
    }

    @Test
    public void attachmentOptionsFollowTheCommunityAndStoragePermission() throws Exception {
        device.tap("postButton");
        device.find("composerAttachmentButton");
        // The photo button is found, but this community leaves the other two sources off, so their
        // buttons are GONE.
        assertEquals(View.GONE, device.current().findViewById(com.ixlerio.R.id.composerSCLAttachmentButton).getVisibility());
        assertEquals(View.GONE, device.current().findViewById(com.ixlerio.R.id.composerOneDriveAttachmentButton).getVisibility());
        device.type("composerEditor", "With a photo");
        device.tap("composerAttachmentButton");
        device.pick(StreamJobsTest.photo());
        device.tap("composerActionBarSendButton");
        device.back(); // closes the dashboard drawer
        android.app.DownloadManager dm = (android.app.DownloadManager) device.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The request count is taken before the download attempt, so a request made after
        // permission is refused would show as a difference.
        int before = org.robolectric.Shadows.shadowOf(dm).getRequestCount();
        device.tap("post_image");
        device.menu("action_download_image");
        device.permissions(false);
        assertEquals(before, org.robolectric.Shadows.shadowOf(dm).getRequestCount());
    }
}
