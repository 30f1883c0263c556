package com.ixlerio.group;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Group chat history: pages, live updates and the unread count, on a freshly seeded server. */
@RunWith(RobolectricTestRunner.class)
public class GroupHistoryTest extends Fresh {

    int group;

    int unread() throws Exception {
        return new JSONObject(server.act("ada@community.example", "GET", "/api/groups/" + group)).getJSONObject("group").getInt("unread_chats_count");
    }

    int chatSubscriptions() throws Exception {
        int n = 0;
        for (Object sub : Fresh.<java.util.Map<Integer, Object>>field(server.store(), "subscriptions").values())
            if (Integer.valueOf(group).equals(Fresh.field(sub, "chatGroupId"))) n++;
        return n;
    }

    @Test
    public void historyPagesLiveUpdatesAndReadMark() throws Exception {
        group = new JSONObject(server.act("bob@community.example", "POST", "/api/groups", "group[name]=Chatters", "group[member_ids][]=1"))
                .getJSONObject("group").getInt("id");
        Thread.sleep(1100); // the server counts what came after the second the group was made
        for (int i = 1; i <= 25; i++) server.act("bob@community.example", "POST", "/api/groups/" + group + "/chat_messages", "chat_message[body]=Old" + i);
        signIn("ada");
        assertEquals(25, unread());
        // A group opened from the search, then Chatters from the drawer's dashboard of that screen.
        GroupChatTest.openFromSearch(device, "Engineering");
        device.tap("Open drawer");
        GroupChatTest.tap(device, "membership_name", "Chatters");
        device.find("Old25");
        // The older page comes as the list is scrolled back to its start.
        device.scroll("all_chats", true);
        device.find("Old1");
        // The chat subscribes and polls once one of the app's two callback threads is free: the streams'
        // long polls (20 s here) hold them until then.
        for (int i = 0; i < 40 && chatSubscriptions() < 1; i++) Thread.sleep(1000);
        server.act("bob@community.example", "POST", "/api/groups/" + group + "/chat_messages", "chat_message[body]=Live one");
        for (int i = 0; i < 40 && !device.screen().contains("\"Live one\""); i++) {
            Thread.sleep(1000);
            device.waitFor(1000);
            device.scroll("all_chats");
        }
        device.find("Live one");
        device.back();
        assertEquals(0, unread());
    }
}
