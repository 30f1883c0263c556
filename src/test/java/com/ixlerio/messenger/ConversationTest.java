/*
 * Checks on a simulated device the private conversation screen: paging older messages, a load
 * error, sending with a photo or an outside file, the kept draft, failed sends and their actions,
 * refused input, chat notifications, opening from a link and starting a meeting. Messages are
 * posted through the server as the other member, mostly into conversation 30, and results are
 * checked on screen and in the server's activity lists. sendFailing deletes a picked photo before
 * sending so that the send fails.
 */
package com.ixlerio.messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Private conversations (M1-M7): list, open, page, send with a photo or an AirWatch file, a failed send, the draft, a meeting. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends Fresh {

    @Test
    public void listOpenAndPageOlderMessages() throws Exception {
        // Twenty-four extra lines are posted before sign-in so the conversation is long enough
        // that older ones must be paged in.
        for (int i = 1; i <= 24; i++) asBob("POST", "/api/conversations/30/remarks", "remark[text]=Line " + i);
        signIn();
        device.tap("Ada and Bob");
        assertEquals("Ada and Bob", text("toolbar_title"));
        assertTrue("oldest first", top("Line 23") < top("Line 24"));
        // Swipes down at most twelve times, stopping once the first message is found, so a paging
        // failure ends in the find below instead of looping.
        for (int i = 0; i < 12 && !has("Hi Ada"); i++) device.swipe("remarks_list", "down");
        device.find("Hi Ada");
        device.find("Line 1");
        assertTrue(server.act("ada@community.example", "GET", "/api/conversations/30").contains("\"unread\":false"));
    }

    @Test
    public void messagesThatFailToLoadShowTheError() throws Exception {
        signIn();
        device.tap("Ada and Bob");
        // With refresh tokens expired, the refresh that follows is expected to fail, and the
        // screen must show its error view.
        server.store().expireRefreshTokens();
        device.menu("Refresh");
        device.find("error_message");
    }

    private static File photo() throws Exception {
        // createTempFile gives a unique file ending in .png; the 8 by 8 bitmap is written as PNG,
        // for which the quality argument has no effect.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private int top(String key) {
        // getLocationOnScreen fills the array with x then y, so at[1] is the view's top edge, and
        // a smaller value means higher on screen.
        int[] at = new int[2];
        device.find(key).getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void sendWithPhotoThenDraftIsKept() throws Exception {
        File photo = photo();
        signIn();
        device.tap("Ada and Bob");
        device.type("composerTextInput", "Look at this");
        device.tap("composerAttachmentButton");
        device.pick(photo);
        device.tap("composerSendButton");
        device.find("Look at this");
        String held = asBob("GET", "/api/conversations/30/activities");
        assertTrue(held, held.contains("Look at this") && held.contains("file_extension\":\"png"));

        device.type("composerTextInput", "Half a thought");
        // The draft is left by going back and up to the dashboard, then the same conversation is
        // reopened, where the half-typed text must be restored.
        device.back();
        device.tap("Navigate up");
        device.scroll("all_memberships");
        device.tap("Ada and Bob");
        assertEquals("Half a thought", text("composerTextInput"));
    }

    @Test
    public void listRowTellsOfAFileSent() throws Exception {
        File photo = photo();
        signIn("finn");
        device.tap("Open drawer");
        device.tap("Messages");
        device.tap("Finn and Bob");
        device.tap("composerAttachmentButton");
        device.pick(photo);
        device.tap("composerSendButton");
        device.back();
        device.find("Finn Classic uploaded a file");
    }

    @Test
    public void chatPushesOfTwoConversationsStackAndOpenTheList() throws Exception {
        String id = new org.json.JSONObject(asBob("POST", "/api/conversations",
                "conversation[members_emails][]=finn@community.example", "remark[text]=Another")).getJSONObject("conversation").getString("id");
        signIn("finn");
        for (String conversation : new String[] {"33", id}) {
            android.os.Bundle push = new android.os.Bundle();
            push.putString("conversation_id", conversation);
            push.putString("alert", "Bob Builder: news");
            device.push(push);
        }
        // The last notification must summarise both pushes as a count rather than show either
        // alert.
        android.app.Notification note = device.notifications().get(device.notifications().size() - 1);
        assertEquals("2 new chat messages", note.extras.getCharSequence("android.text").toString());
        device.tapNotification(device.notifications().size());
        device.find("Bob Builder: Another");
    }

    @Test
    public void openingAConversationClearsItsPushAndLaterPushesShow() throws Exception {
        signIn();
        android.os.Bundle push = new android.os.Bundle();
        push.putString("conversation_id", "30");
        push.putString("alert", "Bob Builder: news");
        device.push(push);
        device.tap("Ada and Bob");
        // Opening the conversation clears its notification, and after going back the same push
        // must show again.
        assertTrue(device.notifications().isEmpty());
        device.back();
        device.push(push);
        assertEquals(1, device.notifications().size());
    }

    /** A message whose photo is gone by the time it is sent fails to send. */
    private void sendFailing(String words) throws Exception {
        File photo = photo();
        device.tap("composerAttachmentButton");
        device.pick(photo);
        // The delete must succeed, or the photo would still be there and the send would not fail.
        assertTrue(photo.delete());
        send(words);
    }

    @Test
    public void failedMessagesAreDeletedEditedOrRetried() throws Exception {
        signIn();
        device.tap("Ada and Bob");
        sendFailing("one");
        sendFailing("two");
        sendFailing("three");
        // Each status tap opens the actions of a failed message; in turn "one" is deleted, "two"
        // is put back into the composer, and "three" is retried.
        device.tap("chat_delivery_status_layout", 1);
        device.tap("message_delete");
        assertFalse(has("one"));
        device.tap("chat_delivery_status_layout", 1);
        device.tap("message_edit");
        assertEquals("two", text("composerTextInput"));
        device.tap("chat_delivery_status_layout", 1);
        device.tap("message_retry");
        String held = asBob("GET", "/api/conversations/30/activities");
        // The quoted forms match only the whole texts, so "one" inside another word does not
        // count; only "three" may have reached the server.
        assertTrue(held, held.contains("three") && !held.contains("\"one\"") && !held.contains("\"two\""));
        assertFalse(has("chat_delivery_status_layout"));
    }

    @Test
    public void sendAnAirWatchFileWhereACameraIsInstalled() throws Exception {
        String id = new org.json.JSONObject(asBob("POST", "/api/conversations",
                "conversation[members_emails][]=hal@community.example", "remark[text]=Files?")).getJSONObject("conversation").getString("id");
        device.installCamera();
        signIn("hal");
        device.scroll("all_memberships");
        device.tap("Bob Builder, Hal Files");
        device.tap("composerAttachmentButton");
        device.tap("From AirWatch");
        device.submit("file=1");
        send("The handbook");
        assertEquals("Handbook.txt", text("attachmentLabel"));
        String held = asBob("GET", "/api/conversations");
        assertTrue(held, held.contains("The handbook") && held.contains("Handbook.txt"));
        // The next message is sent without the file.
        send("Thanks");
        device.find("Thanks");
        held = asBob("GET", "/api/conversations/" + id + "/activities");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the file
        // objects even when one ends the text; two pieces mean one file, so the later message
        // carried none.
        assertEquals(held, 1, held.split("\"objectType\":\"file\"", -1).length - 1);
    }

    /** An empty message tells to type one first (chat_is_empty); a program or an over-large file is refused. */
    @Test
    public void emptyMessagesAndRefusedFilesAreNotSent() throws Exception {
        File program = File.createTempFile("tool", ".exe");
        File big = File.createTempFile("big", ".png");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // 11 * 1024 * 1024 makes the file 11,534,336 bytes long, large enough to draw the
            // too-large toast.
            f.setLength(11 * 1024 * 1024);
        }
        signIn();
        device.tap("Ada and Bob");
        // The activity list is saved before and must match after, so neither the blank text nor
        // the refused files sent anything.
        String before = asBob("GET", "/api/conversations/30/activities");
        send("   ");
        assertEquals("Type a message first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        device.tap("composerAttachmentButton");
        device.pick(program);
        assertEquals("Files of type exe are not allowed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        device.tap("composerAttachmentButton");
        device.pick(big);
        assertEquals("The file is too large", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(has("chat_delivery_status_layout"));
        assertEquals(before, asBob("GET", "/api/conversations/30/activities"));
    }

    @Test
    public void conversationFromALinkShowsItsTitle() throws Exception {
        signIn();
        device.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://community.example/conversations/30")));
        // Permissions are granted after the link is launched, and the conversation screen must
        // then show its title and message list.
        device.permissions(true);
        assertEquals("Ada and Bob", text("toolbar_title"));
        device.find("remarks_list");
    }

    @Test
    public void meetingFromAChatOpensItsPage() throws Exception {
        signIn();
        device.tap("Ada and Bob");
        device.tap("meeting_icon");
        device.tap("Start a meeting");
        android.content.Intent view = device.foreignIntents().get(device.foreignIntents().size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().contains("/meetings/"));
    }
}
