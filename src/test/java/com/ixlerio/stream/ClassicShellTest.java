package com.ixlerio.stream;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.device.Device;
import com.ixlerio.stub.server.CommunityServer;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The classic (social chat off) shell: its stream drawer, recent chats, the content stack, the mode switch, and the cards of a group's stream. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicShellTest {

    private Device device;

    @Rule
    public TestWatcher dump = new TestWatcher() {
        @Override protected void failed(Throwable e, Description d) {
            if (device != null) System.out.println("SCREEN " + d.getMethodName() + "\n" + device.screen());
        }
    };

    /** Leaves no screen running into the next test: each is closed as the back key does. */
    @org.junit.After
    public void tearDown() {
        for (int i = 0; i < 20 && device != null && device.current() != null; i++) device.back();
        // Work the closed screens had queued for coming frames runs now, not in the next test.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Before
    public void setUp() throws Exception {
        CommunityServer.shared().reset();
        SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
        CacheManager.getInstance().clearAll();
        device = new Device();
        device.launchMain();
    }

    private void signIn(String user) throws Exception {
        device.tap("loginSignInButton");
        device.submit("email=" + user + "@community.example", "password=secret");
    }

    private String text(String key) {
        return ((TextView) device.find(key)).getText().toString();
    }

    @Test
    public void classicAccountSwitchesShellToStreamDrawerAndRecentChats() throws Exception {
        signIn("finn");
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
        Intent view = device.foreignIntents().get(device.foreignIntents().size() - 1);
        assertEquals("https://community.example/pages/guide", view.getDataString());
        device.tap("shared_message_in_post");
        assertEquals("DetailActivity", device.current().getClass().getSimpleName());
        assertEquals("Design review on Friday #design", text("detailTextView"));
        device.back();
        device.scroll("stream_recyclerview"); // loads the older page too
        device.find("Best idea");
        device.find("Q3 all-hands");
        device.find("History note 1");
    }
}
