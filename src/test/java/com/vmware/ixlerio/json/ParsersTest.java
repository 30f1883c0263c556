/*
 * Feeds hand-written JSON strings to the static parsers and checks both the returned models and
 * the CacheManager singleton they register into. All parsers write into that singleton's id-keyed
 * maps, so the @Before step empties all five maps and one test's objects cannot satisfy another's
 * assertSame. The shared ADA and BOB user JSON is nested in messages, comments, likes and
 * conversations, so each of those parses also runs user parsing. The last test expects a message
 * without a body to be rejected with WrongObjectTypeException.
 */
package com.vmware.ixlerio.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.PollOption;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.model.WrongObjectTypeException;
import com.vmware.socialcast.session.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The first commit's parsers turn the server's JSON into the models the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Carries community fields so the user test can check the domain and the group-chat flag. BOB
     * holds only id, name and username.
     */
    private static final String ADA = "{\"id\":1,\"name\":\"Ada Lovelace\",\"username\":\"ada\",\"title\":\"Engineer\","
            + "\"community\":{\"domain\":\"community.example\",\"group_chat_enabled\":true}}";
    private static final String BOB = "{\"id\":2,\"name\":\"Bob Builder\",\"username\":\"bob\"}";

    @Before
    public void clearCache() {
        // Cache maps are keyed by string ids such as "100", although the JSON ids are numbers.
        CacheManager cache = CacheManager.getInstance();
        cache.getUsersById().clear();
        cache.getGroupsById().clear();
        cache.getMessagesById().clear();
        cache.getStreamsById().clear();
        cache.getConversationsById().clear();
    }

    @Test
    public void messageWithCommentsLikesAttachmentsAndPoll() {
        String json = "{\"id\":100,\"message_type\":\"message\",\"body\":\"Welcome!\",\"user\":" + BOB + ","
                + "\"recipients\":[{\"type\":\"Group\",\"id\":10,\"name\":\"Engineering\",\"username\":\"engineering\"}],"
                + "\"comments_count\":2,\"likes_count\":1,\"created_at\":\"2016-05-01T10:00:00Z\","
                + "\"comments\":[{\"id\":500,\"text\":\"Glad to be here\",\"user\":" + ADA + "},"
                + "{\"id\":501,\"text\":\"Me too\",\"user\":" + BOB + "}],"
                + "\"likes\":[{\"id\":600,\"unlikable\":true,\"user\":" + ADA + "}],"
                + "\"media_files\":[{\"attachment_id\":300,\"thumbnails\":{\"scaled480\":\"https://community.example/t/300.png\"}}],"
                + "\"attachments\":[{\"id\":300,\"filename\":\"plan.png\",\"content_type\":\"image/png\","
                + "\"url\":\"https://community.example/a/300\"}],"
                + "\"poll\":{\"id\":700,\"question\":\"Lunch?\",\"social_object_id\":100,\"my_response_id\":null,"
                + "\"answers\":[{\"id\":1,\"text\":\"Pizza\",\"response_count\":3},{\"id\":2,\"text\":\"Salad\",\"response_count\":0}]}}";

        Message2 message = MessageParser.parseMessage(json);

        // assertSame shows the parser returns the very instance it cached under the string form of
        // the numeric id.
        assertSame(message, CacheManager.getInstance().getMessagesById().get("100"));
        // In Message2, getTitle returns the id and getSubtitle the body. The assertions pin that
        // mapping.
        assertEquals("100", message.getTitle());
        assertEquals("Welcome!", message.getSubtitle());
        assertEquals("Bob Builder", message.getOwner().getName());
        // The ISO timestamp ending in Z is read as UTC, and the expected Date is built from its
        // epoch milliseconds.
        assertEquals(new Date(1462096800000L), message.getCreatedAt());
        // The recipients array is exposed through getSubscribers, and the group recipient is the
        // first entry.
        assertEquals("Engineering", message.getSubscribers().get(0).getName());

        assertEquals(2, message.getComments().size());
        Comment first = (Comment) message.getComments().get(0);
        assertEquals("500", first.getTitle());
        assertEquals("Glad to be here", first.getSubtitle());
        assertEquals("Ada Lovelace", first.getDetails().getName());
        // Each comment's getItems equals its message's recipients list.
        assertEquals(message.getSubscribers(), first.getItems());

        // Sort order 1 matches the message's single like. getLikers holds the like record, id 600,
        // with its user id 1.
        assertEquals(1, message.getSortOrder());
        assertEquals("600", message.getLikers().get(0).getId());
        assertEquals("1", message.getLikers().get(0).getUser().getId());

        Attachment attachment = message.getSources().get(0);
        assertEquals("plan.png", attachment.getFileName());
        // content_type image/png maps to MediaType.PHOTO.
        assertEquals(MediaType.PHOTO, attachment.getType());

        Poll2 poll = (Poll2) message.getPoll();
        // In Poll2, getQuestion returns the poll id and getQuestion2 the question text.
        assertEquals("700", poll.getQuestion());
        assertEquals("Lunch?", poll.getQuestion2());
        // A null my_response_id leaves getVoteCount at Poll2.NO_RESPONSE_ID.
        assertEquals(Poll2.NO_RESPONSE_ID, poll.getVoteCount());
        PollOption pizza = poll.getOptions().get(0);
        assertEquals("Pizza", pizza.getText());
        assertEquals(3, pizza.getVotes());
    }

    @Test
    public void userIsUnwrappedAndCached() {
        // The input is wrapped in a user key, and the inner object is what gets parsed and cached
        // under "1". getGroupName returns the username.
        User2 user = (User2) UserParser.parseUser("{\"user\":" + ADA + "}");

        assertSame(user, CacheManager.getInstance().getUsersById().get("1"));
        assertEquals("Ada Lovelace", user.getName());
        assertEquals("ada", user.getGroupName());
        assertEquals("Engineer", user.getJobTitle());
        assertEquals("community.example", user.getDomain());
        assertTrue(user.isGroupChatEnabled());
    }

    @Test
    public void groupIsUnwrappedAndCached() {
        Group2 group = (Group2) GroupParser.parseGroup("{\"group\":{\"id\":10,\"name\":\"Engineering\","
                + "\"groupname\":\"engineering\",\"description\":\"Builders of things\",\"permission\":\"private\","
                + "\"member_count\":2,\"chat_stream_id\":110,\"post_stream_id\":210,\"admin_ids\":[1]}}");

        assertSame(group, CacheManager.getInstance().getGroupsById().get("10"));
        assertEquals("Engineering", group.getName());
        assertEquals("engineering", group.getGroupName());
        assertEquals("Builders of things", group.getPreview());
        // permission private maps to the PRIVATE enum value. getStatus carries chat_stream_id 110
        // and getPostStreamId carries post_stream_id 210, both as strings.
        assertEquals(Group2.GroupPermission.PRIVATE, group.getKind());
        assertEquals(2, group.getCount());
        assertEquals("110", group.getStatus());
        assertEquals("210", group.getPostStreamId());
    }

    @Test
    public void conversationWithMembersAndLatestActivity() {
        // Members keep their JSON order, so index 1 is the second user. The latest activity's
        // object content is read back through getUrl.
        Conversation conversation = ConversationParser.parseConversation("{\"conversation\":{\"id\":30,"
                + "\"name\":\"Ada and Bob\",\"private\":true,\"unread\":false,\"members\":[" + ADA + "," + BOB + "],"
                + "\"latest_activity\":{\"id\":800,\"verb\":\"post\",\"published\":\"2016-05-01T10:00:00Z\","
                + "\"actor\":" + BOB + ",\"object\":{\"objectType\":\"note\",\"id\":801,\"content\":\"Hi Ada\"}}}}");

        assertSame(conversation, CacheManager.getInstance().getConversationsById().get("30"));
        assertEquals("30", conversation.getConversationId());
        assertTrue(conversation.isPrivate());
        assertFalse(conversation.isUnread());
        assertEquals(2, conversation.getMembers().size());
        assertEquals("Bob Builder", conversation.getMembers().get(1).getName());
        Activity2 latest = (Activity2) conversation.getLatestActivity();
        assertEquals("Hi Ada", latest.getUrl());
        assertEquals("Bob Builder", latest.getAuthor().getName());
    }

    @Test
    public void streamListWithMessages() throws Exception {
        // Each stream object is handed to parseProfile as its own JSON text. Home's nested message
        // is parsed and cached, so its recipients list holds the same instance as the cache entry
        // "101". A stream without messages gets an empty list, not null.
        JSONArray streams = new JSONObject("{\"streams\":[{\"id\":1,\"name\":\"Home\",\"default\":true,"
                + "\"messages\":[{\"id\":101,\"message_type\":\"message\",\"body\":\"Design review #design\",\"recipients\":[],\"user\":" + ADA + "}]},"
                + "{\"id\":2,\"name\":\"Company\",\"custom_stream\":false}]}").getJSONArray("streams");

        MessageStream home = ProfileParser.parseProfile(streams.getString(0));
        MessageStream company = ProfileParser.parseProfile(streams.getString(1));

        assertSame(home, CacheManager.getInstance().getStreamsById().get("1"));
        assertEquals("Home", home.getName());
        assertEquals("Company", company.getName());
        assertEquals(1, home.getRecipients().size());
        assertSame(CacheManager.getInstance().getMessagesById().get("101"), home.getRecipients().get(0));
        assertTrue(company.getRecipients().isEmpty());
    }

    @Test(expected = WrongObjectTypeException.class)
    public void messageWithoutBodyIsRejected() {
        // With no body field, the parse throws WrongObjectTypeException, and the expected
        // attribute makes that throw the pass condition.
        MessageParser.parseMessage("{\"id\":102,\"message_type\":\"message\",\"recipients\":[]}");
    }
}
