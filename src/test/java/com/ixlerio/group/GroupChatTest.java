/*
 * Drives group chat in Engineering as ada, checking each action both on screen and in the stub
 * server's records, which are read by reflection through Fresh.field. The static helpers tap,
 * await and openFromSearch poll the screen because group loads and search results arrive after a
 * delay; the other group tests reuse them. chat and lastChat find server messages flagged as chat,
 * and filename follows a message's single attachment id into the store's attachments map.
 */
package com.ixlerio.group;

import android.view.View;
import android.widget.TextView;

import com.ixlerio.stub.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group chat: sending with attachments, the message menu, meetings. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends Fresh {

    @Before
    public void signInAsAda() throws Exception {
        signIn("ada");
    }

    /** The server's chat message in a group with this body. */
    Object chat(String body) throws Exception {
        // The body must match exactly and only chat messages count; a missing message fails the
        // test at once rather than returning null.
        for (Object m : Fresh.<Map<Integer, Object>>field(server.store(), "messages").values())
            if ((boolean) field(m, "chat") && body.equals(field(m, "body"))) return m;
        throw new AssertionError("no chat message " + body);
    }

    /** Taps the view with this id that shows this text (a dashboard row, a stream row's group label, a search result), once it is there. */
    static void tap(Device device, String id, String text) {
        // find(text, n) throws IllegalArgumentException once there is no nth view with the text.
        // That is caught, the test waits 500 ms, and the search restarts from the first match.
        // With 31 tries and 30 waits it gives up after about 15 s and rethrows the last miss.
        for (int wait = 0; ; wait++) {
            try {
                for (int n = 1; ; n++) {
                    View v = device.find(text, n);
                    // A view that shows the text but has another id, or no id, is passed over, so
                    // a name that appears in several places is tapped only where the id matches.
                    if (v.getId() != View.NO_ID && id.equals(v.getResources().getResourceEntryName(v.getId()))) {
                        device.tap(text, n);
                        return;
                    }
                }
            } catch (IllegalArgumentException notYet) {
                if (wait == 30) throw notYet;
                device.waitFor(500);
            }
        }
    }

    /** Waits (up to 15 s) until a view showing text is on screen: search results come after a pause in typing. */
    static void await(Device device, String text) {
        // The text is looked for in quotes in the screen dump, so only a view whose whole text
        // equals it counts; the final find fails the test if it never came.
        for (int i = 0; i < 30 && !device.screen().contains("\"" + text + "\""); i++) device.waitFor(500);
        device.find(text);
    }

    /** Opens a group from the search's Groups tab. */
    static void openFromSearch(Device device, String group) {
        device.tap("action_search");
        device.type("search_view", group);
        device.tap("Groups");
        // The result row is picked by its label id.
        tap(device, "searchGroupsUserNameLabel", group);
    }

    void openEngineering() {
        tap(device, "membership_name", "Engineering");
        // Checking the toolbar title proves the group screen opened, not just that the row was
        // tapped.
        assertEquals("Engineering", ((TextView) device.find("toolbar_title")).getText().toString());
    }

    /** The server's latest chat message. */
    Object lastChat() throws Exception {
        Object last = null;
        // The last chat in the map's iteration order is taken as the latest.
        for (Object m : Fresh.<Map<Integer, Object>>field(server.store(), "messages").values()) if ((boolean) field(m, "chat")) last = m;
        return last;
    }

    String filename(Object chat) throws Exception {
        List<Integer> ids = field(chat, "attachments");
        // Each message checked here must carry exactly one attachment.
        assertEquals(1, ids.size());
        return field(Fresh.<Map<Integer, Object>>field(server.store(), "attachments").get(ids.get(0)), "filename");
    }

    @Test
    public void sendWithFileAndPhotoAttached() throws Exception {
        openEngineering();
        // The accented name checks that a non-ASCII filename reaches the server unchanged and
        // shows on screen.
        File file = new File(Files.createTempDirectory("picked").toFile(), "résumé.txt");
        Files.write(file.toPath(), "hello".getBytes());
        device.tap("composerAttachmentButton");
        device.tap("uploadFile");
        device.pick(file);
        device.type("composerTextInput", "Notes attached");
        device.tap("composerSendButton");
        device.find(file.getName());
        assertEquals(file.getName(), filename(chat("Notes attached")));

        device.tap("composerAttachmentButton");
        device.tap("takePicture");
        // Taking a picture first asks for the camera permission; granting it lets the picker hand
        // back the file as the photo.
        device.permissions(true);
        device.pick(file);
        device.tap("composerSendButton");
        // A camera photo is stored under a temp_image name, not under the picked file's name.
        assertTrue(filename(lastChat()).startsWith("temp_image"));
        device.find("all_images");
    }

    @Test
    public void messageMenuAndWhoLiked() throws Exception {
        openEngineering();
        device.type("composerTextInput", "Menu test");
        device.tap("composerSendButton");
        Object chat = chat("Menu test");
        // The menu closes after each choice, so every action starts with a new long tap.
        device.longTap("Menu test");
        device.tap("chatLike");
        assertEquals(1, ((List<?>) field(chat, "likes")).size());
        device.longTap("Menu test");
        device.tap("chatViewLikes");
        device.find("Ada Lovelace");
        device.back();
        device.longTap("Menu test");
        device.tap("chatUnLike");
        assertTrue(((List<?>) field(chat, "likes")).isEmpty());
        device.longTap("Menu test");
        device.tap("chatBookmark");
        // Bookmarks are flags keyed by user id; 1 is ada.
        assertTrue(((Map<?, ?>) field(chat, "flags")).containsKey(1));
        device.find("bookmark_status");
        device.longTap("Menu test");
        device.tap("chatUnBookmark");
        assertTrue(((Map<?, ?>) field(chat, "flags")).isEmpty());
        device.longTap("Menu test");
        device.tap("chatCopy");
        assertTrue(device.screen().contains("toast: Message copied"));
        device.longTap("Menu test");
        device.tap("chatEdit");
        device.type("composerTextInput", "Menu test edited");
        device.tap("save_edit");
        assertEquals("Menu test edited", field(chat, "body"));
        device.longTap("Menu test edited");
        device.tap("chatDelete");
        // Deleting removes the message from the screen and from the store's messages.
        assertTrue(!device.screen().contains("Menu test"));
        assertTrue(!Fresh.<Map<Integer, Object>>field(server.store(), "messages").containsValue(chat));
    }

    @Test
    public void startMeetingOpensItsPage() throws Exception {
        openEngineering();
        device.tap("meeting_icon");
        device.tap("Start a meeting");
        // The meeting opens outside the app: the last intent handed out views a meeting link.
        android.content.Intent view = device.foreignIntents().get(device.foreignIntents().size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("/meetings/"));
    }

    @Test
    public void editOnlyOnOwnMessagesAndBlankTextRefused() throws Exception {
        openEngineering();
        device.longTap("Morning all");
        // Morning all is someone else's message, so its menu has no edit entry.
        assertTrue(!device.screen().contains("chatEdit"));
        device.tap("chatCopy");
        // Spaces alone count as empty: sending is refused with the chat_is_empty toast.
        device.type("composerTextInput", "   ");
        device.tap("composerSendButton");
        assertTrue(device.screen().contains("toast: " + device.app().getString(com.ixlerio.R.string.chat_is_empty)));
        device.type("composerTextInput", ""); // no draft left for the next visit
    }
}
