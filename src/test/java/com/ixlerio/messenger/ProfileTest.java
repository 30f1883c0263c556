/*
 * Checks on a simulated device the user profile: opening it from search and from a link, following
 * and unfollowing, messaging with and without group chat, the info, thanks, photos, posts and sent
 * tabs, out of office, who liked a message, changing the photo and notification settings. user
 * fetches a user's JSON as a given viewer, and results are checked both on screen and in the
 * server's replies. One test switches the stored community's group_chat flag by reflection and
 * restores it in finally.
 */
package com.ixlerio.messenger;

import android.support.v4.view.ViewPager;

import com.vmware.socialcast.ui.gallery.ImagePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User profiles (U1-U14): from a row and a link, follow, message, the tabs, who liked, photo, out of office, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Fresh {

    /**
     * The viewer's email is built from the short name, so user("ada", 2) fetches user 2 as seen by
     * that account.
     */
    private String user(String viewer, int id) throws Exception {
        return server.act(viewer + "@community.example", "GET", "/api/users/" + id);
    }

    @Test
    public void profileFromARowFollowUnfollowAndMessage() throws Exception {
        server.act("bob@community.example", "POST", "/api/messages", "message[body]=Bob on his own");
        signIn("ada");
        device.menu("action_search");
        device.type("search_view", "bob");
        // The wait gives the typed search time to return results before the name is tapped.
        device.waitFor(1100);
        device.tap("Bob Builder");
        assertEquals("Bob Builder", text("userProfileNameLabel"));
        device.find("Bob on his own");
        device.tap("Follow");
        // The following flag is read from the viewer's copy of user 2, so each tap must have
        // reached the server.
        assertTrue(user("ada", 2).contains("\"following\":true"));
        device.tap("Unfollow");
        device.find("Follow");
        assertTrue(user("ada", 2).contains("\"following\":false"));
        device.tap("userProfilePrivateMessageButton");
        assertEquals("Ada Lovelace, Bob Builder", text("toolbar_title"));
    }

    /** Where the community has group chat off, Message starts a private conversation, not a group chat. */
    @Test
    public void messageWithoutGroupChatOpensAConversation() throws Exception {
        // The community settings object is taken from the store by reflection and changed in
        // place; finally sets group_chat back to true so later tests sharing the server see it on.
        java.lang.reflect.Field f = server.store().getClass().getDeclaredField("community");
        f.setAccessible(true);
        org.json.JSONObject community = (org.json.JSONObject) f.get(server.store());
        community.put("group_chat", false);
        try {
            signIn("ada");
            device.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://community.example/users/2-bob")));
            device.tap("userProfilePrivateMessageButton");
            assertEquals("Ada and Bob", text("toolbar_title"));
            device.find("Hi Ada");
        } finally {
            community.put("group_chat", true);
        }
    }

    @Test
    public void profileFromALinkShowsInfoThanksAndPhotosWithoutOutOfOffice() throws Exception {
        signIn("ada");
        device.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://community.example/users/3-cleo")));
        assertEquals("Cleo Carter", text("userProfileNameLabel"));
        device.tap("Info");
        device.find("cleo@community.example");
        // Passes when the container is absent, or present with zero height.
        assertFalse(has("ooo_container") && device.find("ooo_container").getHeight() > 0);
        assertFalse(has("out_of_office_label"));
        device.tap("Thanks");
        device.find("No thanks yet");
        device.tap("Photos");
        device.find("No photos yet");
    }

    @Test
    public void ownPostsAndSentTabsThenOutOfOfficeWithItsDateCheck() throws Exception {
        server.act("ada@community.example", "POST", "/api/messages", "message[body]=My own words");
        signIn("ada");
        device.tap("user_name");
        device.find("My own words");
        device.tap("Sent");
        device.find("My own words");
        assertFalse(has("Design review on Friday #design"));

        device.tap("Info");
        device.tap("out_of_office_label");
        device.tap("switchButton");
        device.tap("toDateView");
        // A return day in the past must be refused with a toast, after which the date is picked
        // again.
        device.setDate(2020, 1, 1);
        assertEquals("The return date must be after the start date", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        device.tap("toDateView");
        // The valid return day is ten days from now; Calendar months count from 0, so one is added
        // for the picker.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.DAY_OF_MONTH, 10);
        device.setDate(later.get(java.util.Calendar.YEAR), later.get(java.util.Calendar.MONTH) + 1, later.get(java.util.Calendar.DAY_OF_MONTH));
        device.menu("set_time");
        // The flag is read as another user sees user 1, so it must be stored on the server.
        assertTrue(user("bob", 1).contains("\"out_of_office\":true"));

        device.tap("out_of_office_label");
        device.tap("switchButton");
        assertTrue(user("bob", 1).contains("\"out_of_office\":false"));
    }

    @Test
    public void whoLikedAMessage() throws Exception {
        String posted = server.act("bob@community.example", "POST", "/api/messages", "message[body]=Liked by one");
        // The reply's message id is used to add the like as a third user, so the list must show
        // only that user.
        String id = new org.json.JSONObject(posted).getJSONObject("message").getString("id");
        server.act("cleo@community.example", "POST", "/api/messages/" + id + "/likes");
        signIn("ada");
        device.tap("1 like");
        device.find("Cleo Carter");
        assertFalse(has("Bob Builder") || has("Ada Lovelace"));
    }

    @Test
    public void changeTheProfilePhoto() throws Exception {
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        signIn("ada");
        device.tap("user_name");
        device.tap("user_avatar_frame");
        device.menu("edit_image");
        device.permissions(true);
        // If granting the permission launched no outside picker, the menu item is chosen again so
        // pick has a picker to answer.
        if (device.foreignIntents().isEmpty()) device.menu("edit_image");
        device.pick(photo);
        device.tap("crop");
        assertEquals("Profile photo updated", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The square140 address is cut out of the user's JSON and its escaped slashes restored, so
        // "\/avatars\/user1-7.png" becomes "/avatars/user1-7.png".
        String avatar = user("bob", 1).replaceAll("(?s).*\"square140\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
        assertTrue(avatar, avatar.contains("/avatars/user1-"));
        ImagePagerAdapter pages = (ImagePagerAdapter) ((ViewPager) device.find("images_pager")).getAdapter();
        assertEquals(avatar, pages.a(0).getArguments().getString("url"));
    }

    @Test
    public void chatNotificationSettingsReachTheServer() throws Exception {
        signIn("gina");
        device.tap("dashboard_more");
        device.tap("settings");
        device.tap("Notification settings");
        // Muting group chat notifications and then turning push off must each be written to the
        // user's settings on the server.
        device.tap("is_mute_notification_on");
        String prefs = server.act("gina@community.example", "GET", "/api/userinfo");
        assertTrue(prefs, prefs.contains("\"push_notification_on_group_chat_message\":false"));
        device.tap("toggle_push");
        assertTrue(server.act("gina@community.example", "GET", "/api/userinfo").contains("\"mobile_notifications_enabled\":false"));
        assertFalse(has("default_settings_frame"));
    }

    @Test
    public void classicDashboardShowsTheSignedInUserAndOpensTheProfile() throws Exception {
        signIn("finn");
        device.tap("Open drawer");
        assertEquals("Finn Classic", text("dashboardUserLabel"));
        device.tap("dashboardUserProfileButton");
        assertEquals("Finn Classic", text("userProfileNameLabel"));
    }
}
