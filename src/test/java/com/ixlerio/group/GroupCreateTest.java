/*
 * Drives group creation and discovery as ada, starting each time from the public groups' add
 * button. A created group is checked in the stub store through group, which finds the record whose
 * json name matches and returns null when none does. Refused names must leave the form open and
 * usable. Searching reuses GroupChatTest's polling helpers, because results follow typing after a
 * delay.
 */
package com.ixlerio.group;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import static com.ixlerio.group.Fresh.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Creating a group, finding and joining one, searching groups and a group's messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest extends Fresh {

    @Before
    public void signInAsAda() throws Exception {
        signIn("ada");
    }

    Object group(String name) throws Exception {
        for (Object g : Fresh.<Map<Integer, Object>>field(server.store(), "groups").values())
            if (name.equals(((org.json.JSONObject) field(g, "json")).optString("name"))) return g;
        return null;
    }

    @Test
    public void createFromTheFormWithAMember() throws Exception {
        device.tap("add_membership"); // the public groups' "+"
        assertEquals("New", ((TextView) device.find("New")).getText().toString());
        // The form's options menu holds a single item.
        assertEquals(1, device.optionsMenu().size());
        device.type("group_name_created", "Makers");
        device.tap("group_members_add");
        device.type("add_users_suggestion_user_input_view", "Bob");
        GroupChatTest.await(device, "Bob Builder");
        device.tap("Bob Builder");
        // Saving the picked members returns to the form, where Bob is listed.
        device.menu("menu_group_save_members");
        device.find("Bob Builder");
        device.menu("menu_group_create");
        Object makers = group("Makers");
        assertEquals("public", ((org.json.JSONObject) field(makers, "json")).getString("permission"));
        // The members are ada, the creator, as 1 and Bob as 2.
        assertEquals(Set.of(1, 2), field(makers, "members"));
        assertEquals("Makers", ((TextView) device.find("toolbar_title")).getText().toString());
        device.tap("toolbar_title"); // About names only the types the group has: posts
        device.find("type_post");
        // A group made here has posts only, so no chat type is shown.
        assertTrue(!device.screen().contains("type_chat"));
    }

    @Test
    public void refusedNamesAreSaidAndTheFormStays() throws Exception {
        device.tap("add_membership");
        device.type("group_name_created", "   "); // spaces only: trimmed away when sent
        device.menu("menu_group_create");
        device.find("The group needs a name");
        // button2 is the dialog's negative button: it closes the message and keeps the form.
        device.tap("button2");
        // Lower case still clashes with Engineering, so the name check ignores case.
        device.type("group_name_created", "engineering");
        device.menu("menu_group_create");
        device.find("A group with this name already exists");
        device.tap("button2");
        assertEquals("GroupCreationActivity", device.current().getClass().getSimpleName());
        // After a refusal the create action must be enabled again for another try.
        assertTrue(device.find("menu_group_create").isEnabled());
    }

    @Test
    public void findAndJoinAnExistingGroup() throws Exception {
        device.tap("add_membership");
        // Swiping left brings up the page for finding existing groups.
        device.swipe("groupCreationPager", "left");
        device.type("searchInputView", "Lounge");
        GroupChatTest.await(device, "Open Lounge");
        device.waitFor(1000); // the list filtered by the query has come
        device.tap("Join");
        // The button turns to Leave once the join is done, and the store then lists ada as a
        // member.
        GroupChatTest.await(device, "Leave");
        assertTrue(((Set<?>) field(group("Open Lounge"), "members")).contains(1));
    }

    @Test
    public void searchGroupsAndMessagesInAGroup() throws Exception {
        GroupChatTest.openFromSearch(device, "Open Lounge");
        assertEquals("Open Lounge", ((TextView) device.find("toolbar_title")).getText().toString());
        // Two backs leave the group and then the search, returning to the dashboard.
        device.back();
        device.back();
        GroupChatTest.tap(device, "membership_name", "Engineering");
        // A group's own search looks within its messages.
        device.menu("action_group_search");
        device.type("search_view", "Welcome");
        GroupChatTest.await(device, "Welcome to the community!");
    }
}
