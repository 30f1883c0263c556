/*
 * Checks on a simulated device how a group is opened from either dashboard, its chat and posts
 * tabs, and its member list: promoting, demoting, adding, searching and removing, plus a
 * one-to-one chat's empty state and mute. Each test signs in, acts by tapping and typing on view
 * keys or visible text, then checks both the screen and the server's stored state. That state is
 * read by reflection: engineering takes a named id set from stored group 10, and the last test
 * holds the stored JSON of group 14.
 */
package com.ixlerio.group;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import static com.ixlerio.group.Fresh.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Opening a group (both screens), its posts, and its members: view, role, add, search, remove. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends Fresh {

    /**
     * Looks up the server store's groups map, takes entry 10 and returns the set held in the field
     * named by the argument, such as "members" or "admins", so assertions see the ids as the
     * server holds them rather than as the screen shows them.
     */
    Set<Integer> engineering(String set) throws Exception {
        return field(Fresh.<Map<Integer, Object>>field(server.store(), "groups").get(10), set);
    }

    @Test
    public void openFromDashboardWithChatPostsAndMembers() throws Exception {
        signIn("ada");
        GroupChatTest.tap(device, "membership_name", "Engineering");
        assertEquals("Engineering", text("toolbar_title"));
        assertEquals("Admin", text("toolbar_sub_title"));
        device.find("Morning all");
        device.tap("Posts");
        device.find("Welcome to the community!");
        device.tap("postButton");
        assertEquals("ComposerActivity", device.current().getClass().getSimpleName());
    }

    @Test
    public void openOnTheClassicScreenWithSocialChatOff() throws Exception {
        // The join is made through the server before signing in, so the group already shows in the
        // signed-in user's stream when it first loads.
        server.act("finn@community.example", "POST", "/api/groups/10/join");
        signIn("finn");
        GroupChatTest.tap(device, "streamMessageRecipientLabel", "Engineering");
        assertEquals("com.vmware.socialcast.ui.group.activities.GroupActivity", device.current().getClass().getName());
        device.find("groupHeaderNameLabel");
        device.find("Welcome to the community!");
        assertEquals(1, ((android.view.ViewGroup) device.find("streamExtensionView")).getChildCount()); // its poll, once
        device.tap("Leave group");
        // Id 6 is the account signed in here: leaving must drop it from the stored members, and
        // joining again must restore it.
        assertFalse(engineering("members").contains(6));
        device.tap("Join group"); // joins again
        assertTrue(engineering("members").contains(6));
        device.find("Leave group");
    }

    @Test
    public void membersRoleAddSearchAndRemove() throws Exception {
        signIn("ada");
        GroupChatTest.tap(device, "membership_name", "Engineering");
        device.tap("Members");
        assertEquals("Admin (1)", text("members_role_header"));
        // Each role change is checked against the stored admins set, so id 2 is added by
        // make_admin and removed again by make_member.
        device.longTap("Bob Builder");
        device.tap("make_admin");
        assertTrue(engineering("admins").contains(2));
        device.find("Bob Builder is now an admin");
        device.longTap("Bob Builder");
        device.tap("make_member");
        assertFalse(engineering("admins").contains(2));

        device.tap("action_admin_fab");
        device.tap("add_member_fab_layout");
        device.type("add_users_suggestion_user_input_view", "Cleo");
        GroupChatTest.await(device, "Cleo Carter");
        device.tap("Cleo Carter");
        // The picked suggestion is written by the save menu item; only then must id 3 be in the
        // stored members and the count toast appear.
        device.menu("menu_group_save_members");
        assertTrue(engineering("members").contains(3));
        device.find("1 member added");

        device.tap("action_admin_fab");
        device.tap("search_member_fab_layout");
        // The same search runs as a first name, a full name and a name with a trailing space, and
        // each must still list the member's title.
        device.type("search_member_text", "Bob");
        GroupChatTest.await(device, "Designer");
        device.type("search_member_text", "Bob B"); // first and last name
        GroupChatTest.await(device, "Designer");
        device.type("search_member_text", "Bob "); // a trailing space, as a keyboard adds after a word
        GroupChatTest.await(device, "Designer");
        assertFalse(device.screen().contains("search_members_suggestion_loading_view")); // the spinner is gone
        device.back();

        device.scroll("group_members_list");
        device.longTap("Cleo Carter");
        device.tap("remove_from_group");
        assertFalse(engineering("members").contains(3));
    }

    @Test
    public void aPlainMemberSearchesAndIsOfferedOnlyTheProfile() throws Exception {
        signIn("ada");
        GroupChatTest.tap(device, "membership_name", "Design"); // Cleo administers it
        device.tap("Members");
        // The screen dump is one string, so a smaller index means the text is drawn earlier.
        assertTrue(device.screen().indexOf("Cleo Carter") < device.screen().indexOf("Member (1)")); // admins come first
        device.tap("action_member_search_fab");
        device.type("search_member_text", "Cleo");
        GroupChatTest.await(device, "Manager");
        device.back();
        // A plain member's long tap offers the profile only; neither the role nor the removal
        // action may appear.
        device.longTap("Cleo Carter");
        device.find("view_user_profile");
        assertFalse(device.screen().contains("make_admin") || device.screen().contains("remove_from_group"));
    }

    @Test
    public void oneToOneEmptyStatePresenceAndMute() throws Exception {
        server.act("bob@community.example", "DELETE", "/api/messages/960"); // the chat's only message
        signIn("ivy"); // a rule-managed account: its one-to-one chats can be muted
        GroupChatTest.tap(device, "membership_name", "Ivy and Bob");
        assertEquals("Bob Builder", text("user_name"));
        assertEquals("Designer", text("user_title"));
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the one drawn after the title.
        assertTrue(((TextView) device.find("toolbar_title")).getCompoundDrawables()[2] != null); // the presence dot
        // This stored JSON object is read again after each menu action, so the checks rely on the
        // store changing it in place.
        JSONObject json = field(Fresh.<Map<Integer, Object>>field(server.store(), "groups").get(14), "json");
        device.menu("mute_conversation");
        assertFalse(json.getBoolean("push_notifications_enabled"));
        device.menu("unmute_conversation");
        assertTrue(json.getBoolean("push_notifications_enabled"));
    }
}
