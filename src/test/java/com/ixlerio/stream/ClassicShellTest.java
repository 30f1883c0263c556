/*
 * Checks the classic shell that a user with social chat off gets. Finn signs in, the drawer shows
 * his name and streams, and recent chats open from the menu. The back key then walks the content
 * stack before closing the app. The second test opens a group stream from the drawer, checks its
 * link, shared-message and project cards and where a tap on each leads, and scrolls to load an
 * older page.
 */
package com.ixlerio.stream;

import android.content.Intent;

import com.ixlerio.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The classic (social chat off) shell: its stream drawer, recent chats, the content stack, the mode switch, and the cards of a group's stream. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicShellTest extends DeviceTest {

    @Before
    public void setUp() throws Exception {
        // newDevice resets the server and empties the session and cache before each test.
        newDevice();
    }

    @Test
    public void classicAccountSwitchesShellToStreamDrawerAndRecentChats() throws Exception {
        signIn("finn");
        // Finn's account has social chat off, which is what switches the shell to the stream
        // drawer.
        assertEquals(false, com.vmware.socialcast.ui.utils.UserStatus.isSocialChatActive());
        assertEquals(MainActivity.class, device.current().getClass());
        device.tap("Open drawer");
        assertEquals("Finn Classic", text("dashboardUserLabel"));
        device.tap("Company");
        assertEquals("Company", text("toolbar_title"));
        device.menu("Recent chats");
        device.tap("Finn and Bob");
        device.find("Hi Finn");
        device.back();
        device.back(); // closes the recent chats drawer
        device.back(); // the content stack goes back to the default stream
        assertEquals("Home", text("toolbar_title"));
        // From the default stream, one more back leaves no activity running.
        device.back();
        assertEquals(null, device.current());
    }

    @Test
    public void groupStreamRendersItsCardsAndPagesOn() throws Exception {
        signIn("finn");
        device.tap("Open drawer");
        device.scroll("dashboardListView");
        device.tap("History Club");
        assertEquals("Community guide", text("linkTitleLabel"));
        assertEquals("Design review on Friday #design", text("shared_message_text"));
        assertEquals("Launch", text("projectTitleLabel"));
        device.tap("Community guide");
        // Tapping the link card sends an intent to another app; the last one recorded carries the
        // page URL.
        Intent view = device.foreignIntents().get(device.foreignIntents().size() - 1);
        assertEquals("https://community.example/pages/guide", view.getDataString());
        device.tap("shared_message_in_post");
        // The detail screen is matched by its simple class name.
        assertEquals("DetailActivity", device.current().getClass().getSimpleName());
        assertEquals("Design review on Friday #design", text("detailTextView"));
        device.back();
        device.scroll("stream_recyclerview"); // loads the older page too
        device.find("Best idea");
        device.find("Q3 all-hands");
        device.find("History note 1");
    }
}
