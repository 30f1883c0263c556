/*
 * Drives a group's About screen as ada, checking both what it shows and what reaches the stub
 * store. openAbout taps a dashboard row, waits for the group to load, then opens About from the
 * toolbar title. group reads records from the store by id. Some groups are made through server.act
 * by bob or ada beforehand, so the app meets them only through search. Saves listens on the
 * default EventBus and counts the notification-setting results posted there.
 */
package com.ixlerio.group;

import android.widget.ImageView;

import com.ixlerio.R;
import com.vmware.socialcast.ui.group.groupresults.GroupJoinEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import static com.ixlerio.group.Fresh.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen: join, leave, request and cancel, edit info, avatar, notification setting. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest extends Fresh {

    @Before
    public void signInAsAda() throws Exception {
        signIn("ada");
    }

    /**
     * The store keys groups by id; these tests take History Club as 13 and Engineering as 10.
     */
    Object group(int id) throws Exception {
        return Fresh.<Map<Integer, Object>>field(server.store(), "groups").get(id);
    }

    void openAbout(String group) {
        GroupChatTest.tap(device, "membership_name", group);
        GroupChatTest.await(device, "Members"); // the group is loaded
        device.tap("toolbar_title");
        assertEquals("About", text("toolbar_title"));
    }

    @Test
    public void leaveAndJoinAgain() throws Exception {
        openAbout("History Club");
        assertEquals("History Club", text("group_name"));
        assertEquals("Public group", text("access_name"));
        device.tap("Leave");
        // Leaving reaches the store at once: ada's id, 1, is gone from the members and returns
        // after Join.
        assertFalse(((Set<?>) field(group(13), "members")).contains(1));
        device.find("You left the group");
        device.tap("Join");
        assertTrue(((Set<?>) field(group(13), "members")).contains(1));
        device.find("You joined the group");
        device.find("Leave");
    }

    @Test
    public void requestAndCancelAsANonMember() throws Exception {
        int id = new JSONObject(server.act("bob@community.example", "POST", "/api/groups", "group[name]=Secret Plans", "group[private]=true"))
                .getJSONObject("group").getInt("id");
        device.tap("action_search");
        device.type("search_view", "Secret");
        device.tap("Groups");
        // A private group that ada is not in is reached only through search.
        GroupChatTest.await(device, "Secret Plans");
        device.tap("Secret Plans");
        device.find("This group is private: request access to join");
        device.tap("toolbar_title");
        assertEquals(0, device.optionsMenu().size()); // no Edit for a non-member
        device.tap("Request to join");
        // The confirmation names bob, who made the group, as its admin.
        assertEquals("Bob Builder is the group admin. The group admins will get your request.", text("message"));
        device.tap("button1");
        // The request is stored under ada's id until it is cancelled.
        assertTrue(((Set<?>) field(group(id), "requests")).contains(1));
        device.find("Request sent");
        // Tapping the sent state offers to cancel; confirming empties the requests.
        device.tap("Request sent");
        device.tap("button1");
        assertTrue(((Set<?>) field(group(id), "requests")).isEmpty());
        device.find("Request to join");
    }

    /** Counts the notification-setting results posted on the bus. */
    public static class Saves {
        int count;

        /**
         * EventBus of this kind finds handlers by the public method name onEvent and the event's
         * type, so renaming this method or hiding it would stop the count.
         */
        public void onEvent(GroupJoinEvent event) {
            count++;
        }
    }

    @Test
    public void editInfoAndNotificationSetting() throws Exception {
        Saves saves = new Saves();
        // The counter is registered before About opens so that no post is missed.
        EventBus.getDefault().register(saves);
        openAbout("Engineering");
        assertEquals("Messages", text("notification_type"));
        device.menu("edit_group_info");
        // The edit form's notification choice starts at mentions of the signed-in user.
        assertEquals("Mentions of Ada Lovelace", text("is_videocall_notification_on"));
        device.type("group_description", "Builders of fine things");
        device.tap("Mentions of Ada Lovelace"); // a first pick, changed before Done
        device.tap("Mute group"); // the choices carry their labels
        device.menu("done_editing_group_info");
        assertEquals("Builders of fine things", text("group_description"));
        assertEquals("Mute group", text("notification_type"));
        JSONObject json = field(group(10), "json");
        assertEquals("Builders of fine things", json.getString("description"));
        // Muting turns the group's push notifications off in the store.
        assertFalse(json.getBoolean("push_notifications_enabled"));
        // Two picks before Done still post one result, because the setting is saved once, on Done.
        assertEquals(1, saves.count);
    }

    @Test
    public void addChatToAPostsGroup() throws Exception {
        // Setting chat to false makes a posts-only group, so the edit form offers Add chat.
        int id = new JSONObject(server.act("ada@community.example", "POST", "/api/groups", "group[name]=Notes", "group[chat]=false"))
                .getJSONObject("group").getInt("id");
        GroupChatTest.openFromSearch(device, "Notes");
        device.tap("toolbar_title");
        device.menu("edit_group_info");
        device.tap("Add chat");
        device.menu("done_editing_group_info");
        assertTrue(((JSONObject) field(group(id), "json")).getBoolean("chat"));
        // Once saved, the About screen lists chat among the group's types.
        device.find("type_chat");
    }

    @Test
    public void changeTheGroupPhotoAfterGrantingTheCamera() throws Exception {
        openAbout("Engineering");
        device.menu("edit_group_info");
        device.tap("group_avatar_frame");
        device.menu("edit_image");
        // Editing the image asks for the camera first.
        device.permissions(true);
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        device.pick(photo);
        device.tap("crop");
        // Cropping uploads the photo: a toast says so and the group's json in the store gains a
        // photo.
        assertTrue(device.screen().contains("toast: Group photo updated"));
        assertTrue(((JSONObject) field(group(10), "json")).has("photo"));
        device.back(); // the edit screen
        ImageView thumbnail = (ImageView) device.find("group_thumbnail");
        assertNotEquals(R.drawable.avatar_group, shadowOf(thumbnail.getDrawable()).getCreatedFromResId()); // the uploaded photo shows
    }
}
