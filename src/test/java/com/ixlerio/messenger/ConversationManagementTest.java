/*
 * Checks on a simulated device how private conversations are managed: hiding one, renaming it,
 * listing and adding members, leaving it, starting one with several people from the messages list,
 * and starting a one-to-one chat. Conversations are created through the server as another user
 * before sign-in, the screen is driven by view keys and visible text, and each change is confirmed
 * by querying the server as one of the members.
 */
package com.ixlerio.messenger;

import android.widget.EditText;

import com.vmware.socialcast.succubus.addons.tokens.TokenInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Managing conversations (M8-M16): hide, rename, members, leave, a new one with several people, a one-to-one chat, the dashboard row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // names take their real widths in the people field
public class ConversationManagementTest extends Fresh {

    @Test
    public void hideDirectConversation() throws Exception {
        // The conversation is created by the other member before sign-in, so its row title lists
        // both names.
        asBob("POST", "/api/conversations", "conversation[members_emails][]=ada@community.example", "remark[text]=Hide me");
        signIn();
        device.tap("Bob Builder, Ada Lovelace");
        device.menu("action_messenger_hide_conversation");
        device.tap("Yes");
        // The screen dump is the failure message; a single window means the confirmation dialog
        // and the conversation are both closed.
        assertEquals(device.screen(), 1, device.windows().size());
        assertEquals("Home", text("toolbar_title"));
        assertFalse(server.act("ada@community.example", "GET", "/api/conversations").contains("Hide me"));
    }

    @Test
    public void renameViewAndAddMembersThenLeave() throws Exception {
        asBob("POST", "/api/conversations", "conversation[members_emails][]=ada@community.example",
                "conversation[members_emails][]=cleo@community.example", "remark[text]=Plans");
        signIn();
        device.tap("Bob Builder, Ada Lovelace, Cleo Carter");
        device.menu("action_messenger_rename_conversation");
        device.type("chatName", "Trio");
        // button1 is the dialog's positive button, so this confirms the new name.
        device.tap("button1");
        assertEquals("Trio", text("toolbar_title"));
        assertTrue(asBob("GET", "/api/conversations").contains("\"name\":\"Trio\""));

        device.menu("action_messenger_member_list");
        device.find("Cleo Carter");
        device.back();
        device.menu("action_messenger_add_member");
        device.rotate();
        for (String name : new String[]{"Dan Expired", "Eve Policies", "Finn Classic", "Gina Chat"}) {
            // Only the first three letters are typed, such as "Dan" for "Dan Expired", so each
            // pick goes through the suggestion list.
            device.type("conversationCreationUserInputView", name.substring(0, 3));
            device.tap(name);
        }
        EditText input = ((TokenInputView) device.find("conversationCreationUserInputView")).getTextInput();
        // With four names in the field the text input must keep at least its minimum width; the
        // message reports the width actually measured.
        assertTrue("a row full of names leaves the field " + input.getWidth() + " px", input.getWidth() >= input.getMinWidth());
        device.tap("conversationCreationActionBarSendButton");
        assertTrue(asBob("GET", "/api/conversations").contains("dan@community.example"));

        device.menu("action_messenger_leave_conversation");
        device.tap("button1");
        assertEquals("Home", text("toolbar_title"));
        assertFalse(server.act("ada@community.example", "GET", "/api/conversations").contains("Trio"));
    }

    @Test
    public void dashboardMessagesRowListsConversationsAndStartsOneWithSeveral() throws Exception {
        signIn("finn");
        device.tap("Open drawer");
        device.tap("Messages");
        device.find("Bob Builder: Hi Finn");
        server.act("cleo@community.example", "POST", "/api/conversations", "conversation[members_emails][]=finn@community.example",
                "remark[text]=Hi from Cleo");
        // The conversation is created while the list is already open, so the pull-down refresh is
        // what brings its row in.
        device.swipe("conversationListView", "down");
        device.find("Cleo Carter: Hi from Cleo");
        device.tap("add_chat");
        device.type("conversationCreationUserInputView", "bob");
        device.tap("Bob Builder");
        device.type("conversationCreationUserInputView", "cleo");
        device.tap("Cleo Carter");
        send("Hello both");
        // The title lists the signed-in user first, then the picked people in the order chosen.
        assertEquals("Finn Classic, Bob Builder, Cleo Carter", text("toolbar_title"));
        device.find("Hello both");
        String held = server.act("cleo@community.example", "GET", "/api/conversations");
        assertTrue(held, held.contains("Finn Classic, Bob Builder, Cleo Carter") && held.contains("Hello both"));
    }

    @Test
    public void oneToOneChatSendsInTheBackground() throws Exception {
        signIn();
        device.tap("add_membership", 3);
        device.type("conversationCreationUserInputView", "cle "); // a trailing space, as a keyboard's word completion leaves
        // After a short wait the loading view must be gone, so a query ending in a space must
        // still finish.
        device.waitFor(400);
        assertFalse(has("conversationCreationSuggestionsLoadingView"));
        device.tap("Cleo Carter");
        assertEquals("Ada Lovelace, Cleo Carter", text("toolbar_title"));
        send("Hi Cleo");
        device.find("Hi Cleo");
        String groups = server.act("cleo@community.example", "GET", "/api/group_memberships");
        // The greedy leading .* and the brace-free [^{}]* keep the match inside one object, so the
        // id comes from the object holding that name; from ...,{"id":41,"name":"Ada Lovelace, Cleo
        // Carter"}] it yields 41. With no match, replaceAll leaves the whole list unchanged.
        String id = groups.replaceAll("(?s).*\\{\"id\":(\\d+)[^{}]*\"name\":\"Ada Lovelace, Cleo Carter\".*", "$1");
        assertTrue(server.act("cleo@community.example", "GET", "/api/groups/" + id + "/chat_messages").contains("Hi Cleo"));
    }
}
