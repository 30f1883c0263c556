/*
 * Exercises the dashboard drawer for Ada, who signs in on a fresh device before each test. The
 * helper row finds a row's index by walking the indexed membership_name views, and longTapRow
 * climbs from that view to a parent that takes long presses. record reads a group or conversation
 * from the server's store through StreamJobsTest.held, so tests can check the pinnedBy and
 * hiddenFor sets after favouriting or hiding.
 */
package com.ixlerio.stream;

import android.widget.TextView;

import com.ixlerio.MainActivity;
import com.ixlerio.stub.server.CommunityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.Set;

import static com.ixlerio.stream.StreamJobsTest.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dashboard drawer of the chat-era shell: its rows, filter, sections, favourites and hiding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends DeviceTest {

    @Before
    public void setUp() throws Exception {
        newDevice();
        signIn("ada");
    }

    /** The n (from 1) of the dashboard row showing this name. */
    private int row(String name) {
        // The loop has no upper bound and returns only on a match, so a name not shown is left to
        // device.find at an index past the last row.
        for (int n = 1; ; n++) if (name.equals(((TextView) device.find("membership_name", n)).getText().toString())) return n;
    }

    /** A long press on the dashboard row showing this name (the device's longTap takes no index). */
    private void longTapRow(String name) {
        android.view.View v = device.find("membership_name", row(name));
        while (!v.isLongClickable()) v = (android.view.View) v.getParent();
        v.performLongClick();
        // Queued work runs so that the menu the long press opens is on screen for the next tap.
        device.idle();
    }

    private static Object record(String map, int id) throws Exception {
        // held gives the store's named map, keyed by item id.
        Map<Integer, Object> all = held(CommunityServer.shared().store(), map);
        return all.get(id);
    }

    @Test
    public void rowsOpenHomeMentionsGroupChatProfileSettingsAndBookmarks() throws Exception {
        device.tap("Notifications");
        assertEquals("@Mentions", text("toolbar_title"));
        device.tap("Navigate up");
        device.tap("Home");
        assertEquals("Home", text("toolbar_title"));
        device.tap("Navigate up");
        device.tap("membership_name", row("Engineering"));
        assertEquals("Engineering", text("toolbar_title"));
        device.find("Morning all");
        device.back();
        device.tap("Navigate up");
        device.tap("Ada and Bob");
        device.find("Hi Ada");
        device.back();
        device.tap("Navigate up");
        device.tap("user_name");
        assertEquals("Ada Lovelace", text("userProfileNameLabel"));
        device.back();
        device.tap("Navigate up");
        device.tap("dashboard_more");
        device.tap("settings");
        assertEquals("SettingsActivity", device.current().getClass().getSimpleName());
        device.back();
        device.tap("Navigate up");
        device.tap("dashboard_more");
        device.tap("bookmarks");
        assertEquals("Bookmarked", text("toolbar_title"));
    }

    @Test
    public void groupInfoFromToolbarThenBackToHome() throws Exception {
        device.tap("filter");
        device.tap("Engineering");
        assertEquals("Engineering", text("toolbar_title"));
        device.tap("toolbar_title");
        assertEquals("GroupInfoActivity", device.current().getClass().getSimpleName());
        device.back();
        device.back();
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("Home", text("toolbar_title"));
        device.back();
        assertEquals(null, device.current());
    }

    @Test
    public void pullToRefreshShowsANewGroup() throws Exception {
        // Ada joins group 12 behind the app's back, so only the pull to refresh brings it into the
        // list.
        CommunityServer.shared().act("ada@community.example", "POST", "/api/groups/12/join");
        device.swipe("all_memberships_refresh_layout", "down");
        device.find("Open Lounge");
    }

    @Test
    public void filterFavouritesSectionsFavouriteAndHide() throws Exception {
        device.tap("filter");
        device.type("filter_view", "eng");
        device.waitFor(400);
        device.find("Engineering");
        // The quotes match the whole label, so only a row named exactly Design counts, not a text
        // that merely contains it.
        assertFalse(device.screen().contains("\"Design\""));
        device.tap("favorite_filter");
        // With the favourites filter on and no favourites yet, nothing matches "eng".
        device.find("No results");
        device.tap("favorite_filter");
        device.find("Engineering");
        device.back();

        longTapRow("Engineering");
        device.tap("Add to favourites");
        device.find("is_favorite");
        // Group 10's pinnedBy set on the server now holds user id 1.
        assertTrue(((Set<?>) held(record("groups", 10), "pinnedBy")).contains(1));
        device.tap("favorite_filter");
        device.find("Engineering");
        assertFalse(device.screen().contains("\"Ada and Bob\""));
        device.tap("favorite_filter");
        longTapRow("Engineering");
        // On the second long press the favourite text unfavourites the group, and the server's set
        // drops user 1.
        device.tap("favourite_status_text");
        assertFalse(((Set<?>) held(record("groups", 10), "pinnedBy")).contains(1));

        device.tap("Private groups");
        // After the first tap on Private groups, the first row reads Design; a second tap makes
        // Engineering findable again.
        assertEquals("Design", text("membership_name"));
        device.tap("Private groups");
        row("Engineering");

        device.longTap("Ada and Bob");
        device.tap("Hide conversation");
        assertFalse(device.screen().contains("\"Ada and Bob\""));
        // Conversation 30's hiddenFor set on the server holds user 1 once the row is hidden.
        assertTrue(((Set<?>) held(record("conversations", 30), "hiddenFor")).contains(1));
    }
}
