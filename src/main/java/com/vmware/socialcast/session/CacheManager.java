/*
 * Keeps one app-wide in-memory cache of users, streams, groups, messages, conversations, badges,
 * drafts and meetings, and posts EventBus events whenever that cache changes. Callers pass raw
 * JSON strings, usually with an id. The methods parse them with the ixlerio parsers or model
 * constructors and merge the results into the cached lists in place, using clear and addAll so any
 * list a screen already holds stays current. Then they post an event that carries the affected id.
 * Direction 1 means a fetch of newer items, which are put first; any other direction appends. The
 * first stream page and the first fetched conversation page are also stored Base64-encoded in the
 * default SharedPreferences and read back when a caller asks for direction 0 with no JSON.
 */
package com.vmware.socialcast.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vmware.ixlerio.entity.Alias;
import com.vmware.ixlerio.entity.Badged;
import com.vmware.ixlerio.entity.Blank;
import com.vmware.ixlerio.entity.Button2;
import com.vmware.ixlerio.entity.Caption;
import com.vmware.ixlerio.entity.Draft;
import com.vmware.ixlerio.entity.Flag;
import com.vmware.ixlerio.entity.Item;
import com.vmware.ixlerio.entity.Menu2;
import com.vmware.ixlerio.entity.Note;
import com.vmware.ixlerio.entity.Notice;
import com.vmware.ixlerio.entity.Pair;
import com.vmware.ixlerio.entity.Photo;
import com.vmware.ixlerio.entity.Placeholder;
import com.vmware.ixlerio.entity.Quote;
import com.vmware.ixlerio.entity.Range;
import com.vmware.ixlerio.entity.Rank;
import com.vmware.ixlerio.entity.Setting;
import com.vmware.ixlerio.entity.Span;
import com.vmware.ixlerio.entity.Spacer;
import com.vmware.ixlerio.entity.Summary;
import com.vmware.ixlerio.entity.Tagline;
import com.vmware.ixlerio.entity.Title;
import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Attachments;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.GroupRef;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.model.MeetingInfo;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.MessageStream;
import com.vmware.socialcast.model.Poll;
import com.vmware.socialcast.model.PollAnswer;
import com.vmware.socialcast.model.PollOption;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.Reaction;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.model.User2;
import com.vmware.ixlerio.json.ConversationParser;
import com.vmware.ixlerio.json.GroupParser;
import com.vmware.ixlerio.json.LikeParser;
import com.vmware.ixlerio.json.MessageParser;
import com.vmware.ixlerio.json.UserParser;
import com.vmware.ixlerio.wrapper.Bundle2;
import com.vmware.ixlerio.wrapper.Roster;
import com.vmware.ixlerio.placeholder.Shell;
import com.vmware.socialcast.util.Base64Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object reached through getInstance. The id maps are ConcurrentHashMap instances,
 * while the ordered lists beside them are plain ArrayLists that the methods below update in place.
 */
public class CacheManager {
    /**
     * Created lazily by getInstance; the constructor is protected, so other code in this package
     * or a subclass can still create instances.
     */
    private static CacheManager instance = null;
    /**
     * Needed by saveToPreferences and loadFromPreferences to reach the default SharedPreferences,
     * so setContext must run before any stream or conversation page is loaded.
     */
    private Context context;
    /**
     * Holds the last stream page decoded from preferences; it stays null when nothing was stored
     * or decoding failed.
     */
    private String offlineStreamJson = null;
    private String offlineConversationJson = null;
    /**
     * True until the first non-null stream page is saved. Nothing in this class sets it back to
     * true, not even clearAll, so only the first page seen by this instance is written to
     * preferences.
     */
    private boolean firstStreamLoad = true;
    private boolean firstConversationLoad = true;
    /**
     * Preference keys for the stored stream and conversation pages; loadMessagesPageInternal and
     * loadConversations use one each.
     */
    private final String streamKey = "OFFLINE_STREAM_JSON";
    private final String conversationKey = "OFFLINE_CONVERSATION_JSON";

    protected User2 currentUser;
    protected GroupFlags currentAccount;

    /**
     * Read by the user methods below, which call methods on the looked-up value without a null
     * check, so the id must already be present.
     */
    protected Map<String, User2> usersById = new ConcurrentHashMap<String, User2>();

    protected Map<String, MessageStream> streamsById = new ConcurrentHashMap<String, MessageStream>();
    /**
     * Ordered streams used by the name and message lookups; addGroup keeps this list and
     * streamsById in step when it creates a stream.
     */
    protected ArrayList<MessageStream> streams = new ArrayList<MessageStream>();

    protected Map<String, Group2> groupsById = new ConcurrentHashMap<String, Group2>();
    protected ArrayList<Group2> groups = new ArrayList<Group2>();
    
    /**
     * The comment, like, flag and poll methods act only on messages found here.
     */
    protected Map<String, Message2> messagesById = new ConcurrentHashMap<String, Message2>();

    protected List<Group> badges = new ArrayList<Group>();

    protected ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    protected Map<String, Conversation> conversationsById = new ConcurrentHashMap<String, Conversation>();

    protected Map<String, Activity2> dataById = new ConcurrentHashMap<String, Activity2>();
    /**
     * LinkedHashMap keeps entries in insertion order for anyone iterating meetings or drafts.
     */
    protected LinkedHashMap<String, MeetingInfo> meetingsById = new LinkedHashMap<String, MeetingInfo>();
    protected LinkedHashMap<String, Attachments> draftsById = new LinkedHashMap<String, Attachments>();

    /**
     * Per-id lists kept as Bundle2 entries matched on getTitle, or as Roster entries matched on
     * getName, both found by a linear scan; clearCaches empties both.
     */
    private ArrayList<Bundle2> commentLists = new ArrayList<Bundle2>();
    private ArrayList<Roster> replyLists = new ArrayList<Roster>();
    /**
     * When set, getDefaultStream returns it instead of picking a stream by account setting.
     */
    private Reaction selectedStream = null;

    protected CacheManager() {
    }

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Must be called before any method that reads or writes preferences, since those use this
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public User2 getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User2 user) {
        this.currentUser = user;
    }

    /**
     * @return the currentAccount
     */
    public GroupFlags getCurrentAccount() {
        return currentAccount;
    }

    /**
     * @param currentAccount the currentAccount to set
     */
    public void setCurrentAccount(GroupFlags currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Returns the field itself, so changes callers make go straight into the cache; the other
     * collection getters below work the same way.
     */
    public Map<String, User2> getUsersById() {
        return usersById;
    }

    public Map<String, MessageStream> getStreamsById() {
        return streamsById;
    }

    public ArrayList<MessageStream> getStreams() {
        return streams;
    }

    /**
     * Removes the first entry whose title equals id, then appends a new Bundle2. This keeps at
     * most one entry per id, and a replaced id moves to the end of the list.
     */
    public void putCommentList(String id, ArrayList<ChatMessage> items) {
        for (int i=0; i < commentLists.size(); i++) {
            Bundle2 list = commentLists.get(i);
            if (list.getTitle().equals(id)) {
                commentLists.remove(i);
                break;
            }
        }
        Bundle2 list = new Bundle2(id, items);
        commentLists.add(list);
    }

    /**
     * Returns the items of the first entry whose title equals id, or null when no list was stored
     * for it.
     */
    public ArrayList<ChatMessage> getCommentList(String id) {
        for (int i=0; i < commentLists.size(); i++) {
            final Bundle2 list = commentLists.get(i);
            if (list.getTitle().equals(id)) {
                return list.getItems();
            }
        }
        return null;
    }

    /**
     * Same replace-then-append rule as putCommentList, matched on the Roster name.
     */
    public void putReplyList(String id, ArrayList<FeedItem> members) {
        for (int i=0; i < replyLists.size(); i++) {
            Roster list = replyLists.get(i);
            if (list.getName().equals(id)) {
                replyLists.remove(i);
                break;
            }
        }
        Roster list = new Roster(id, members);
        replyLists.add(list);
    }

    /**
     * Returns the members of the matching Roster, or null when none is stored.
     */
    public ArrayList<FeedItem> getReplyList(String id) {
        for (int i=0; i < replyLists.size(); i++) {
            final Roster list = replyLists.get(i);
            if (list.getName().equals(id)) {
                return list.getMembers();
            }
        }
        return null;
    }

    public Map<String, Message2> getMessagesById() {
        return messagesById;
    }

    public Map<String, Group2> getGroupsById() {
        return groupsById;
    }

    public ArrayList<Group2> getGroups() {
        return groups;
    }

    public LinkedHashMap<String, MeetingInfo> getMeetingsById() {
	    return meetingsById;
    }

    /**
     * Swaps the map instance, so a map obtained earlier from getMeetingsById is no longer the cached
     * one.
     */
    public void setMeetingsById(LinkedHashMap<String, MeetingInfo> meetingsById) {
	    this.meetingsById = meetingsById;
    }

    public ArrayList<Conversation> getConversations() {
        return conversations;
    }

    public Map<String, Conversation> getConversationsById() {
        return conversationsById;
    }

    public Map<String, Activity2> getDataById() {
        return dataById;
    }

    public List<Group> getBadges() {
        return badges;
    }

    /**
     * Wraps the stream update so that any exception from parsing or from the update is printed and
     * swallowed. The comments-changed and stream-loaded events are posted only when
     * addMessageToStreams returns normally.
     */
    public void handleStreamEvent(String firstMessageId, String message, String streamId) {
        try {
            addMessageToStreams(firstMessageId, message, streamId);
            postCommentsChanged(firstMessageId);

            // The stream-loaded event is posted only when a target stream id was given.
            if (streamId != null) {
                postStreamLoaded(streamId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses one pushed message. When streamId is given, it puts the message at the top of that
     * stream. Then, for each nested message that has a matching stream, it moves the message to
     * the top of that stream, replacing the item whose title equals firstMessageId.
     */
    private void addMessageToStreams(String firstMessageId, String message, String streamId) throws JSONException {
        JSONObject json = new JSONObject(message);
        // Accepts both a bare message object and one wrapped under a "message" key.
        if (json.has("message")) {
            json = json.getJSONObject("message");
        }
        Stream wrapper = MessageParser.parseMessage(json.toString());
        if (wrapper != null) {
            if (streamId != null) {
                // Looks up the target stream and changes its recipient list while holding that
                // list's monitor, then removes duplicates under the same lock.
                Reaction messageStream = getStreamsById().get(streamId);
                synchronized (messageStream.getRecipients()) {
                    //Insert the wrapper to the stream.
                    messageStream.getRecipients().add(0, wrapper);
                    //Take duplicate messages out of the stream.
                    removeDuplicateMessages(messageStream);
                }
            }
            //Insert the wrapper to its related stream.
            for (Message m : wrapper.getMessages()) {
                // Matches a stream whose own message id equals this nested message's id; messages
                // without such a stream are skipped.
                final Reaction messageStream = findStreamForGroup(m);
                if (messageStream != null) {
                    synchronized (messageStream.getRecipients()) {
                        final List<FeedItem> list = messageStream.getRecipients();
                        // Edits a copy, because removing from the list being iterated would throw
                        // ConcurrentModificationException.
                        final List<FeedItem> updateList = new ArrayList<FeedItem>(list);
                        for (FeedItem oldWrapper : list) {
                            // Only the first item whose title equals firstMessageId is replaced;
                            // when none matches, the copy equals the original and the order stays
                            // the same.
                            if (firstMessageId.equals(oldWrapper.getTitle())) {
                                updateList.remove(oldWrapper);
                                updateList.add(0, wrapper);
                                break;// Remove the old one and put the new one to the top.
                            }
                        }
                        // Refills the existing list rather than assigning the copy, so every
                        // holder of the list sees the new order.
                        list.clear();
                        list.addAll(updateList);

                        //Take duplicate messages out of the stream.
                        removeDuplicateMessages(messageStream);
                    }
                }
            }
        }
    }

    /**
     * Drops a message from messagesById by its title, from every cached stream, and from the
     * recipient lists of its own nested messages, then posts an Alias event with the title.
     */
    public void removeMessage(Stream wrapper) {
        // Goes through getInstance, which returns this same singleton, so this is the local
        // messagesById.
        CacheManager.getInstance().getMessagesById().remove(wrapper.getTitle());
        for (MessageStream stream : streams) {
            stream.getRecipients().remove(wrapper);
        }
        List<Message> messages = wrapper.getMessages();
        if (messages != null) {
            for (Message message : messages) {
                List<FeedItem> items = message.getRecipients();
                if (items != null) {
                    items.remove(wrapper);
                }
            }
        }
        // Listeners get the removed message's title so they can refresh.
        EventBus.getDefault().post(new Alias(wrapper.getTitle(), Alias.DEFAULT));
    }

    private void postStreamRefresh() {
        EventBus.getDefault().post(new Blank());
    }

    /**
     * Posts the ixlerio Group event for the given message id; addComment, editComment and
     * removeComment post the same event directly.
     */
    public void postCommentsChanged(String firstMessageId) {
        EventBus.getDefault().post(new com.vmware.ixlerio.entity.Group(firstMessageId, com.vmware.ixlerio.entity.Group.DEFAULT));
    }

    /**
     * Stores json in preferences under the given key on a background thread.
     */
    public void cacheStreamJson(String json, String key) {
        this.saveToPreferences(json, key);
    }

    /**
     * Loads one page of a stream by id. With direction 0 and no JSON, it reads the page stored in
     * preferences. Otherwise the first non-null page is saved and the stream is emptied first. It
     * returns true only when a page was parsed and the stream's getTotal is 0; in every other case
     * it returns false.
     */
    public boolean loadMessagesPageInternal(String streamId, int direction, String json) {
        final Reaction messagesStream = streamsById.get(streamId);
        boolean isEmpty = false;
        
        // The offline fallback applies only to direction 0; a null JSON with any other direction
        // leaves the method with nothing to parse.
        if (direction == 0 && json == null) {
            //No json given yet, fall back to the cached one.
            offlineStreamJson = this.loadFromPreferences(streamKey);
            if (offlineStreamJson != null) {
                json = offlineStreamJson;
            }
        } else if (firstStreamLoad && json != null) {
            //Cache the first loaded page and reset the stream.
            saveToPreferences(json, streamKey);
            // Set before the stream is cleared, so later pages never clear the stream or overwrite
            // the stored page.
            firstStreamLoad = false;
            if (messagesStream != null) {
                // Clearing here means the first real page replaces any offline page shown earlier
                // instead of being merged with it.
                messagesStream.getRecipients().clear();
            }
        }

        if (json != null) {
            if(messagesStream != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // getJSONArray throws JSONException when "messages" is absent, and that is
                    // caught below, skipping the merge and the load-finished event.
                    JSONArray messagesJson = jsonObject.getJSONArray("messages");
                    List<FeedItem> wrappers = new ArrayList<FeedItem>();

                    //Update the paging info from the JSON.
                    messagesStream.setCount(jsonObject.optInt("messages_next_page"));

                    //Iterate through messages and build a list of MessageWrapper objects.
                    for (int i = 0; i < messagesJson.length(); i++) {
                        // The paging value comes from optInt, which gives 0 when
                        // "messages_next_page" is missing.
                        final Message2 wrapper = MessageParser.parseMessage(messagesJson.getString(i));
                        // Messages loaded with direction 0 are marked read and all others unread,
                        // e.g. a direction 1 fetch marks every parsed message unread.
                        if (direction == 0) {
                            wrapper.setRead(true);
                        } else {
                            wrapper.setRead(false);
                        }
                        wrappers.add(wrapper);
                    }

                    //Prepare for the merge.
                    final List<FeedItem> updateList;
                    // Direction 1 puts the new page first; 0 or any other value appends it after
                    // the cached items.
                    if (direction == 1) {
                        //Fetch case.
                        updateList = mergeNewFirst(messagesStream.getRecipients(), wrappers);
                    } else {
                        //Load more or first load case.
                        updateList = mergeNewLast(messagesStream.getRecipients(), wrappers);
                    }
                    // Replaces the contents of the existing list so references held elsewhere stay
                    // valid.
                    messagesStream.getRecipients().clear();
                    messagesStream.getRecipients().addAll(updateList);

                    //Handle if there are more pages.
                    isEmpty = messagesStream.getTotal() == 0;

                    // Posted only after a successful merge, with the same emptiness flag the
                    // method returns.
                    postLoadFinished(streamId, isEmpty);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return isEmpty;
    }

    /**
     * Writes json Base64-encoded under key on a new thread, so the caller never waits for the
     * commit. Failures, including a missing context, are printed on that thread and otherwise
     * ignored.
     */
    private void saveToPreferences(final String json, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, Base64Util.encode(json));
                    editor.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads and Base64-decodes the value stored under key on the calling thread. It returns null
     * when the key is missing or decoding throws.
     */
    private String loadFromPreferences(String key) {
        String json = null;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String savedStreamJson = sp.getString(key, null);
        if (savedStreamJson != null) {
            try {
                json = Base64Util.decode(savedStreamJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Tells listeners a page for streamId finished loading and whether the stream reported zero
     * total.
     */
    public void postLoadFinished(String streamId, boolean isEmpty) {
        EventBus.getDefault().post(new Note(streamId, isEmpty, Note.DEFAULT));
    }

    /**
     * Uses the two-argument Note form, without an emptiness flag, to signal that a stream changed.
     */
    public void postStreamLoaded(String streamId) {
        EventBus.getDefault().post(new Note(streamId, Note.DEFAULT));
    }

    /**
     * Merges one page of a group's messages into the group found in groupsById. A null JSON does
     * nothing, and JSON errors are dropped silently without posting the Badged event.
     */
    public void loadGroupMessages(String groupId, int direction, String json) {
        if(json != null) {
            // Group2 values from groupsById are used through the Message type here; the id must
            // already be cached.
            final Message message = groupsById.get(groupId);
            try {
                JSONObject object = new JSONObject(json);
                JSONArray messages = object.getJSONArray("messages");
                List<FeedItem> messageList = new ArrayList<FeedItem>();

                //Update the paging info from the JSON.
                message.setPriority(object.optInt("messages_next_page"));

                for(int i = 0; i < messages.length(); i++) {
                    // Each array element is parsed as its own message string.
                    messageList.add(MessageParser.parseMessage(messages.getString(i)));
                }

                //Prepare for the merge.
                final List<FeedItem> updateList;
                // Same merge rule as stream pages: direction 1 puts new items first, anything else
                // appends.
                if (direction == 1) {
                    //Fetch case.
                    updateList = mergeNewFirst(message.getRecipients(), messageList);
                } else {
                    //Load more or first load case.
                    updateList = mergeNewLast(message.getRecipients(), messageList);
                }
                message.getRecipients().clear();
                message.getRecipients().addAll(updateList);

                // Posted only after a successful merge, carrying the group id.
                EventBus.getDefault().post(new Badged(groupId, Badged.DEFAULT));
            } catch(JSONException e) {
            }
        }
    }

    /**
     * Returns a new list with every item of newList first, then each old item not already present
     * by equals. For example, old [A,B,C] and new [C,D] give [C,D,A,B]. Repeats inside newList are
     * kept, because they are added without a check. The contains calls make this quadratic in list
     * size.
     */
    private List<FeedItem> mergeNewFirst(List<FeedItem> oldList, List<FeedItem> newList) {
        final List<FeedItem> updateList = new ArrayList<FeedItem>();
        for (FeedItem model : newList) {
            updateList.add(model);
        }
        for (FeedItem model : oldList) {
            if (!updateList.contains(model)) {
                updateList.add(model);
            }
        }
        return updateList;
    }

    /**
     * Returns a new list with every old item in order, then each new item not already present, so
     * old [A,B,C] and new [C,D] give [A,B,C,D]. Repeats inside newList are dropped, because each
     * new item is checked against the growing list.
     */
    private List<FeedItem> mergeNewLast(List<FeedItem> oldList, List<FeedItem> newList) {
        final List<FeedItem> updateList = new ArrayList<FeedItem>();
        for (FeedItem model : oldList) {
            updateList.add(model);
        }
        for (FeedItem model : newList) {
            if (!updateList.contains(model)) {
                updateList.add(model);
            }
        }
        return updateList;
    }

    /**
     * Puts a freshly created message at the top of the stream whose own message id equals
     * firstMessageId. If there is no such stream, it uses the first cached stream.
     */
    public void prependMessage(String firstMessageId, String json) {
        MessageStream streamWrapper = null;
        if (firstMessageId != null) {
            for (MessageStream wrapper : streams) {
                if ((wrapper.getMessage() != null) && wrapper.getMessage().getId().equals(firstMessageId)) {
                    streamWrapper = wrapper;
                    break;
                }
            }
        }

        //If the stream does not exist yet, fall back to the first stream.
        if(streamWrapper == null) {
            // The fallback reads index 0, so at least one stream must be cached before this is
            // called.
            streamWrapper = streams.get(0);
            //Request a stream refresh when a stream was asked for.
            if(firstMessageId != null) {
                // A refresh is requested only when a specific stream was asked for and not found;
                // a null firstMessageId goes to the first stream quietly.
                postStreamRefresh();
            }
        }

        try {
            final JSONObject jsonObject = new JSONObject(json);
            // The "message" field is read as a string and parsed on its own.
            final Message2 messageModel = MessageParser.parseMessage(jsonObject.getString("message"));
            streamWrapper.getRecipients().add(0, messageModel);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        //Ping all listeners that the stream has changed.
        EventBus.getDefault().post(new Note(streamWrapper.getId(), Note.DEFAULT));
    }

    /**
     * Appends a comment from JSON to a cached message and raises the message's comment count.
     * Unknown message ids are ignored without any event.
     */
    public void addComment(String messageId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            try {
                final JSONObject jsonObject = new JSONObject(json);
                final String commentJson = jsonObject.getString("comment");
                final Comment commentModel = new Comment(commentJson);

                //Do not insert the comment twice.
                final int oldCount = message.getCount();
                final List<DetailedFeedItem> comments = message.getComments();
                // The comment is inserted only when the stored count still equals the list size.
                // With count 3 and 3 comments it goes in at index 3; if the list already holds 4,
                // nothing is inserted.
                if ((oldCount == comments.size())) {
                    message.getComments().add(oldCount, commentModel);
                }
                //Update the comments count.
                final int newCount = oldCount + 1;
                // The count is raised by one whether or not the insert happened, e.g. 3 becomes 4
                // in both cases above.
                message.setCommentsCount(newCount);
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            //Ping all comment listeners.
            EventBus.getDefault().post(new com.vmware.ixlerio.entity.Group(messageId, com.vmware.ixlerio.entity.Group.DEFAULT));
            postMentionsChanged();
        }
    }

    /**
     * Replaces a comment with one parsed from JSON at the same index, so its position in the
     * thread is kept. The listener events are still posted when parsing fails or the comment is
     * not found.
     */
    public void editComment(String messageId, String commentId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            try {
                final JSONObject jsonObject = new JSONObject(json);
                final String commentJson = jsonObject.getString("comment");
                final Comment newComment = new Comment(commentJson);
                final DetailedFeedItem oldComment = message.findComment(commentId);
                final int oldIndex = message.getComments().indexOf(oldComment);
                // indexOf returns -1 when findComment found nothing, so the list is left unchanged
                // in that case.
                if (oldIndex >= 0) {
                    message.getComments().remove(oldIndex);
                    message.getComments().add(oldIndex, newComment);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            //Ping all comment listeners.
            EventBus.getDefault().post(new com.vmware.ixlerio.entity.Group(messageId, com.vmware.ixlerio.entity.Group.DEFAULT));
            postMentionsChanged();
        }
    }

    /**
     * Finds the comment whose title equals commentId, marks it not likable, raises its like count
     * by one and appends the parsed like. The Pair event is posted only when the comment is found.
     */
    public void likeComment(String messageId, String commentId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            Comment commentWrapper = null;
            for (final DetailedFeedItem comment : message.getComments()) {
                if (comment.getTitle().equals(commentId)) {
                    // Comments in a message's list are cast to Comment here, so they must be
                    // Comment instances.
                    commentWrapper = (Comment) comment;
                    break;
                }
            }

            if (commentWrapper != null) {
                //Update the count and add the user item to the model.
                commentWrapper.setLikable(false);
                commentWrapper.setLikesCount(commentWrapper.getLikesCount() + 1);
                commentWrapper.getLikes().add(LikeParser.parseLike(json));

                //Ping callbacks
                EventBus.getDefault().post(new Pair(messageId, commentId, Pair.DEFAULT));
            }
        }
    }

    /**
     * Reverses likeComment for the current user: it marks the comment likable again, lowers the
     * count and removes the first like whose user id matches currentUser. currentUser must be set.
     */
    public void unlikeComment(String messageId, String commentId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            Comment commentWrapper = null;
            for (DetailedFeedItem comment : message.getComments()) {
                if (comment.getTitle().equals(commentId)) {
                    commentWrapper = (Comment) comment;
                    break;
                }
            }

            if (commentWrapper != null) {
                //Update the count and remove the current user's item from the model.
                commentWrapper.setLikable(true);
                // Clamped at zero, so a count of 0 stays 0 instead of becoming -1.
                commentWrapper.setLikesCount(Math.max(0, commentWrapper.getLikesCount() - 1));
                Liker foundUser = null;

                //Find the liker item and remove it.
                for (Liker og : commentWrapper.getLikes()) {
                    if (og.getUser().getId().equals(currentUser.getId())) {
                        foundUser = og;
                        break;
                    }
                }
                if (foundUser != null) {
                    commentWrapper.getLikes().remove(foundUser);
                }

                //Ping callbacks
                EventBus.getDefault().post(new Range(messageId, commentId, Range.DEFAULT));
            }
        }
    }

    /**
     * Removes the comment found by id and sets the count to the value read before removal minus
     * one, e.g. 5 becomes 4.
     */
    public void removeComment(String messageId, String commentId) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            final int currentCount = message.getCount();
            final DetailedFeedItem comment = message.findComment(commentId);
            message.getComments().remove(comment);
            message.setCommentsCount(currentCount - 1);
            EventBus.getDefault().post(new com.vmware.ixlerio.entity.Group(messageId, com.vmware.ixlerio.entity.Group.DEFAULT));
        }
    }

    /**
     * Merges one page of a user's messages into that user's widget list and posts Draft with the
     * next page number. JSON errors are dropped silently with no event, and the user id must
     * already be cached.
     */
    public void loadUserMessages(String id, int direction, String json) {
        final User2 user = usersById.get(id);
        try {
            JSONObject data = new JSONObject(json);
            JSONArray messages = data.getJSONArray("messages");

            //Fetch the next page number.
            int nextPage = data.optInt("messages_next_page");

            ArrayList<FeedItem> updatedWidgets = new ArrayList<FeedItem>();

            //Iterate through messages and build a list of messages.
            for (int i = 0; i < messages.length(); i++) {
                updatedWidgets.add(MessageParser.parseMessage(messages.getString(i)));
            }

            //Prepare for the merge.
            final List<FeedItem> updateList;
            // Direction 1 puts new messages first; any other direction appends.
            if (direction == 1) {
                //Fetch case.
                updateList = mergeNewFirst(user.getWidgets(), updatedWidgets);
            } else {
                //Load more or first load case.
                updateList = mergeNewLast(user.getWidgets(), updatedWidgets);
            }
            user.getWidgets().clear();
            user.getWidgets().addAll(updateList);

            //Ping message listeners.
            EventBus.getDefault().post(new Draft(id, nextPage, Draft.DEFAULT));
        } catch (JSONException ex) {
        }
    }

    /**
     * Lets the cached user object re-read its own fields from JSON, so existing references see the
     * update; the id must be cached.
     */
    public void updateUser(String userId, String userJson) {
        User2 wrapper = usersById.get(userId);
        wrapper.parseJson(userJson);
        //Post to listeners.
        EventBus.getDefault().post(new Photo(userId, Photo.DEFAULT));
    }

    /**
     * Replaces a user's badges with those parsed from the "badges" array and posts Quote.
     */
    public void setUserBadges(String userId, String json) {
        User2 user = usersById.get(userId);
        // Clearing happens before parsing, so on a JSON error the user is left with no badges and
        // no event is posted.
        user.getBadges().clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray badges = jsonObject.getJSONArray("badges");

            List<Group> groups = new ArrayList<Group>();
            for(int i = 0; i < badges.length(); i++) {
                groups.add(new Group(badges.getString(i)));
            }
            user.getBadges().addAll(groups);

            //Post to listeners.
            EventBus.getDefault().post(new Quote(userId, Quote.DEFAULT));
        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds a user's attachments from the "messages" array, keeping only photo sources. Like
     * setUserBadges, it clears first, so a JSON error leaves the list empty with no event.
     */
    public void setUserPhotos(String userId, String json) {
        User2 user = usersById.get(userId);
        user.getAttachments().clear();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray photos = jsonObject.getJSONArray("messages");
            for(int i = 0; i < photos.length(); i++) {
                Message2 message = new Message2(photos.getString(i));
                for(Attachment s : message.getSources()) {
                    // Any source whose type is not PHOTO is skipped.
                    if(s.getType() == MediaType.PHOTO) {
                        user.getAttachments().add(s);
                    }
                }
            }

            //Post to listeners.
            EventBus.getDefault().post(new com.vmware.ixlerio.entity.Message(userId, com.vmware.ixlerio.entity.Message.DEFAULT));
        } catch (JSONException e) {
        }
    }

    /**
     * Marks the user as no longer followable after a follow and posts Menu2; unfollowUser sets it
     * back to true and posts Rank.
     */
    public void followUser(String userId) {
        User2 user = usersById.get(userId);
        user.setFollowable(false);
        EventBus.getDefault().post(new Menu2(Menu2.DEFAULT));
    }

    public void unfollowUser(String userId) {
        User2 user = usersById.get(userId);
        user.setFollowable(true);
        EventBus.getDefault().post(new Rank(Rank.DEFAULT));
    }

    /**
     * The parsed groups become the user's groups. JSON errors are ignored.
     */
    public void loadGroupMemberships(String json) {
        // Groups already in the list by equals are skipped, so repeated calls add only new ones;
        // groupsById is not updated here.
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray groupArray = jsonObject.getJSONArray("group_memberships");

            //Parse each group object.
            for (int i = 0; i < groupArray.length(); i++) {
                final Group2 group = (Group2) GroupParser.parseGroup(groupArray.getString(i));
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        } catch (final JSONException e) {
        }
    }

    /**
     * Adds a group and its stream, reusing a cached stream when the JSON's stream_id is already
     * known. The Shell and Span events are posted even when parsing fails.
     */
    public void addGroup(String groupId, String json) {
        // Starts empty so the Span event can still be built after a JSON error, e.g. a missing
        // "stream_id" posts Span with groupId and "".
        String streamId = "";
        try {
            final Group2 groupWrapper = (Group2) GroupParser.parseGroup(json);

            //Grab the stream id from json.
            final JSONObject object = new JSONObject(json);
            // The stream id is read from the nested "group" object of the same JSON the parser
            // received.
            streamId = object.getJSONObject("group").getString("stream_id");

            //Get the stream wrapper and create one if it did not exist.
            MessageStream streamWrapper;
            // A new MessageStream is created for the parsed group only when this stream id is not
            // cached yet.
            if (streamsById.containsKey(streamId)) {
                streamWrapper = streamsById.get(streamId);
            } else {
                //Instantiate the new object and add to list of streams.
                streamWrapper = new MessageStream(streamId, groupWrapper);
                streamsById.put(streamId, streamWrapper);
            }

            //Add stream to list of non-duplicates.
            if (!streams.contains(streamWrapper)) {
                streams.add(streamWrapper);
            }

            //Add the group if needed.
            if (!groups.contains(groupWrapper)) {
                groups.add(groupWrapper);
            }
        } catch(JSONException e)  {
        }

        //Ping listeners that the groups changed.
        EventBus.getDefault().post(new Shell());
        // Carries both ids so listeners can open the new group's stream.
        EventBus.getDefault().post(new Span(groupId, streamId, Span.DEFAULT));
    }

    /**
     * Removes a cached group from the groups list along with its stream from the streams list. It
     * does nothing unless the group is in both groupsById and groups. groupsById and streamsById
     * keep their entries.
     */
    public void removeGroup(String groupId, String json) {
        if (groupsById.containsKey(groupId)) {
            //Get the model and delete the item from list and stream id map.
            Group2 groupWrapper = groupsById.get(groupId);
            if (groups.contains(groupWrapper)) {
                final Reaction streamWrapper = this.findStreamForGroup(groupWrapper);
                //Remove the stream for this group.
                if (streamWrapper != null) {
                    // The stream is found by matching its message id to the group's id through
                    // findStreamForGroup.
                    streams.remove(streamWrapper);
                }
                //Remove the group wrapper now.
                groups.remove(groupWrapper);

                //Ping listeners that the groups changed.
                EventBus.getDefault().post(new Shell());
                EventBus.getDefault().post(new Title(groupId, Title.DEFAULT));
            }
        }
    }

    /**
     * Parses a conversation, appends its latest activity to its own items, and adds it to the list
     * when it is not already there by equals. The events are posted even when it was already
     * listed; parse failures are printed.
     */
    public void addConversation(String json) {
        try {
            final Conversation conversation = ConversationParser.parseConversation(json);
            if (conversation != null) {
                // Runs before the contains check, so a conversation that is already listed still
                // gets the activity appended to the freshly parsed object.
                conversation.getItems().add(conversation.getLatestActivity());
                if (!conversations.contains(conversation)) {
                    conversations.add(conversation);
                }

                //Ping listeners that the conversations changed.
                EventBus.getDefault().post(new Item(conversation.getConversationId(), Item.DEFAULT));
                EventBus.getDefault().post(new Flag(false, Flag.DEFAULT));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the conversation from both the list and the id map, then posts Flag(false); unknown
     * ids do nothing. dropConversation below does exactly the same.
     */
    public void removeConversation(String conversationId) {
        if (conversationsById.containsKey(conversationId)) {
            Conversation conversation = conversationsById.get(conversationId);
            if (conversations.contains(conversation)) {
                conversations.remove(conversation);
            }
            conversationsById.remove(conversationId);

            //Ping listeners that the conversations changed.
            EventBus.getDefault().post(new Flag(false, Flag.DEFAULT));
        }
    }

    public void dropConversation(String conversationId) {
        if(conversationsById.containsKey(conversationId)) {
            Conversation conversation = conversationsById.get(conversationId);
            if(conversations.contains(conversation)) {
                conversations.remove(conversation);
            }
            conversationsById.remove(conversationId);

            //Ping listeners that the conversations changed.
            EventBus.getDefault().post(new Flag(false, Flag.DEFAULT));
        }
    }

    /**
     * Raises the value kept in sortOrder by one and appends the parsed like to the message's
     * likers, then posts Summary. Unknown message ids do nothing.
     */
    public void likeMessage(String messageId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            int oldCount = message.getSortOrder();
            //Update the count and add the user item to the model.
            message.setSortOrder(oldCount + 1);
            message.getLikers().add(LikeParser.parseLike(json));
            //Ping callbacks
            EventBus.getDefault().post(new Summary(messageId, Summary.DEFAULT));
        }
    }

    /**
     * Lowers the sortOrder value, clamped at 0, and removes the first liker whose user id matches
     * currentUser, then posts Caption. currentUser must be set.
     */
    public void unlikeMessage(String messageId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            int oldCount = message.getSortOrder();
            //Update the count and remove the current user's item from the model.
            message.setSortOrder(Math.max(0, oldCount - 1));
            Liker foundUser = null;

            //Find the liker item and remove it.
            for (Liker og : message.getLikers()) {
                // Only the current user's own like is removed, whatever the json argument holds.
                if (og.getUser().getId().equals(currentUser.getId())) {
                    foundUser = og;
                    break;
                }
            }
            if (foundUser != null) {
                message.getLikers().remove(foundUser);
            }

            //Ping callbacks
            EventBus.getDefault().post(new Caption(messageId, Caption.DEFAULT));
        }
    }

    /**
     * Stores the id from the "flag" object on the message. If the JSON cannot be parsed the flag
     * is left unchanged, but Notice is still posted.
     */
    public void flagMessage(String messageId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            try {
                final JSONObject jsonObj = new JSONObject(json);
                // optString gives an empty string when the flag object has no "id".
                final String flagId = jsonObj.optJSONObject("flag").optString("id");
                message.setFlag(flagId);
            } catch (JSONException e) {
            }
            EventBus.getDefault().post(new Notice(messageId, Notice.DEFAULT));
        }
    }

    /**
     * Clears the flag without reading json and posts Setting with false.
     */
    public void unflagMessage(String messageId, String json) {
        if (messagesById.containsKey(messageId)) {
            final Message2 message = messagesById.get(messageId);
            message.setFlag(null);
            EventBus.getDefault().post(new Setting(messageId, false, Setting.DEFAULT));
        }
    }

    /**
     * Scans cached messages for a poll whose getQuestion equals pollId and returns it, or null
     * when none matches.
     */
    public Poll findItemById(String pollId) {
        Poll item2 = null;
        for(final Message2 message : messagesById.values()) {
            item2 = message.getPoll();
            if(item2 == null) {
                continue;
            }
            if(! pollId.equals(item2.getQuestion())) {
                // Reset on a mismatch so that a non-matching poll from the last message checked is
                // never returned.
                item2 = null;
                continue;
            }

            //Found the matching poll.
            break;
        }
        return item2;
    }

    /**
     * Finds the message whose poll matches pollId, takes back the vote counted on the option
     * matched by findVoteCounter when the poll holds a response, stores voteValue with
     * setDuration, adds a vote through findVoteCounter again, and posts Button2.
     */
    public void updateVoteState(String pollId, int voteValue, String json) {
        Message2 foundMessage = null;
        for (Message2 m : messagesById.values()) {
            if ((m.getPoll() != null) && m.getPoll().getQuestion().equals(pollId)) {
                foundMessage = m;
                break;
            }
        }

        if (foundMessage != null) {
            Poll poll = foundMessage.getPoll();

            //If an option was already chosen, take its vote back.
            if (poll.getVoteCount() != Poll2.NO_RESPONSE_ID) {
                PollAnswer counter = findVoteCounter(poll, voteValue);
                counter.setResponseCount(counter.getVotes() - 1);
            }
            
            //Store the newly chosen option.
            poll.setDuration(voteValue);

            //Count the vote on the chosen option.
            PollAnswer counter = findVoteCounter(poll, voteValue);
            // A negative stored count is reset to 1 instead of being incremented.
            if (counter.getVotes() >= 0) {
                counter.setResponseCount(counter.getVotes() + 1);
            } else {
                counter.setResponseCount(1);
            }

            //Ping listeners that the poll changed.
            EventBus.getDefault().post(new Button2(pollId, Button2.DEFAULT));
        }
    }

    /**
     * Returns the first option whose id equals the poll's getVoteCount, cast to PollAnswer, or
     * null when none matches.
     */
    private PollAnswer findVoteCounter(Poll poll, int voteValue) {
        for(PollOption option : poll.getOptions()) {
            if(option.getId() == poll.getVoteCount()) {
            	return (PollAnswer)option;
            }
        }
        return null;
    }

    /**
     * Appends the given users to a cached conversation's members without checking for ones already
     * present, then posts Tagline; unknown ids do nothing.
     */
    public void addConversationItems(String conversationId, List<User> users) {
        if(conversationsById.containsKey(conversationId)) {
            Conversation conversation = conversationsById.get(conversationId);
            conversation.getMembers().addAll(users);
            EventBus.getDefault().post(new Tagline(conversationId, Tagline.DEFAULT));
        }
    }

    /**
     * Runs the parser only for its own effects and discards the returned conversation; exceptions
     * are printed.
     */
    public void parseConversation(String json) {
        try {
            ConversationParser.parseConversation(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a page of conversations. Direction 0 with no JSON reads the stored page. The first
     * direction 1 page with JSON is saved and the list cleared, after which pages are merged like
     * stream pages and Flag is posted with the last-page flag.
     */
    public void loadConversations(int direction, String json) {
        if (direction == 0 && json == null) {
            //No json given yet, fall back to the cached one.
            offlineConversationJson = this.loadFromPreferences(conversationKey);
            if (offlineConversationJson != null) {
                json = offlineConversationJson;
            }
        } else if (firstConversationLoad && json != null && direction == 1) {
            //Cache the first loaded page and reset the list.
            saveToPreferences(json, conversationKey);
            firstConversationLoad = false;
            // Clears the field list; the local list declared below shares its name, so the merge
            // refers to the field through this.
            conversations.clear();
        }

        if(json != null) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray conversationArray = object.getJSONArray("conversations");
                List<Conversation> conversations = new ArrayList<Conversation>();

                for(int i = 0; i < conversationArray.length(); i++) {
                    conversations.add(ConversationParser.parseConversation(conversationArray.getString(i)));
                }

                boolean lastPage = false;
                // A page with fewer than 10 entries is taken as the last one, e.g. 7 entries post
                // Flag(true) and 10 post Flag(false).
                if(conversationArray.length() < 10) {
                    lastPage = true;
                }

                //Prepare for the merge.
                List<Conversation> newList;
                // Direction 1 puts the fetched conversations first; any other direction appends.
                if (direction == 1) {
                    //Fetch case.
                    newList = mergeConversationsNewFirst(this.conversations, conversations);
                } else {
                    //Load more or first load case.
                    newList = mergeConversationsNewLast(this.conversations, conversations);
                }
                this.conversations.clear();
                this.conversations.addAll(newList);

                EventBus.getDefault().post(new Flag(lastPage, Flag.DEFAULT));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Conversation version of mergeNewFirst: new entries first, then old ones not already present
     * by equals.
     */
    private List<Conversation> mergeConversationsNewFirst(List<Conversation> oldList, List<Conversation> newList) {
        final List<Conversation> updateList = new ArrayList<Conversation>();
        for (Conversation model : newList) {
            updateList.add(model);
        }
        for (Conversation model : oldList) {
            if (!updateList.contains(model)) {
                updateList.add(model);
            }
        }
        return updateList;
    }

    /**
     * Conversation version of mergeNewLast: old entries first, then new ones not already present
     * by equals.
     */
    private List<Conversation> mergeConversationsNewLast(List<Conversation> oldList, List<Conversation> newList) {
        final List<Conversation> updateList = new ArrayList<Conversation>();
        for (Conversation model : oldList) {
            updateList.add(model);
        }
        for (Conversation model : newList) {
            if (!updateList.contains(model)) {
                updateList.add(model);
            }
        }
        return updateList;
    }

    /**
     * Replaces the badge list with the parsed "badges" array and posts Spacer only on success. The
     * list is cleared first, so on any error it stays empty or holds only the badges parsed before
     * the failure.
     */
    public void loadBadges(String json) {
        badges.clear();
        try {
            final JSONObject data = new JSONObject(json);
            final JSONArray badgesArray = data.getJSONArray("badges");
            for (int i = 0; i < badgesArray.length(); i++) {
                final Group badgeWrapper = new Group(badgesArray.getString(i));
                badges.add(badgeWrapper);
            }
            EventBus.getDefault().post(new Spacer());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first cached stream whose own message id equals the given message's id, or null;
     * streams without a message are skipped.
     */
    private Reaction findStreamForGroup(Message message) {
        Reaction streamWrapper = null;
        for (final MessageStream wrapper : streams) {
            if ((wrapper.getMessage() != null) && wrapper.getMessage().getId().equals(message.getId())) {
                streamWrapper = wrapper;
                break;
            }
        }
        return streamWrapper;
    }

    /**
     * Keeps the first item for each title and collects every later one with the same title,
     * skipping null entries. For example, titles [a,b,a,c] collect the second a.
     */
    private void removeDuplicateMessages(Reaction messageStream) {
        final List<FeedItem> toRemove = new ArrayList<FeedItem>();
        final List<String> titles = new ArrayList<String>();
        for (FeedItem model : messageStream.getRecipients()) {
            if (model != null) {
                if (titles.contains(model.getTitle())) {
                    toRemove.add(model);
                    continue;
                } else {
                    titles.add(model.getTitle());
                    continue;
                }
            }
        }
        // Removal waits until after the loop, because removing during the for-each would throw
        // ConcurrentModificationException.
        messageStream.getRecipients().removeAll(toRemove);
    }

    /**
     * Returns the selected stream when one is set. Otherwise, when streams exist, it returns the
     * mentions stream if the account has push notifications enabled, else the home stream. It can
     * return null when the wanted stream is not found or no streams are cached.
     */
    public MessageStream getDefaultStream() {
        MessageStream wrapper = null;
        if(selectedStream != null) {
            wrapper =  (MessageStream)this.selectedStream;
        } else {
            if(streams != null && streams.size() > 0) {
                //Pick the mentions or the home stream based on the current account.
                final GroupFlags currentAccount = getCurrentAccount();
                // currentAccount must be set whenever streams are cached and no stream is
                // selected.
                if(currentAccount.isPushNotificationsEnabled()) {
                    wrapper = (MessageStream) findMentionsStream();
                } else {
                    wrapper = (MessageStream) findHomeStream();
                }
            }
        }
        return wrapper;
    }

    /**
     * Both handlers run a parser only for its effects and discard the result.
     */
    public void handleGroupJson(String json) {
        GroupParser.parseGroup(json);
    }

    public void handleUserJson(String json) {
        UserParser.parseUser(json);
    }

    /**
     * Returns a new list of the groups not archived; changes to it do not affect the cache.
     */
    public ArrayList<Group2> getVisibleGroups() {
        ArrayList<Group2> visibleGroups = new ArrayList<Group2>();
        for (Group2 groupModel : groups) {
            if (!groupModel.isArchived()) {
                visibleGroups.add(groupModel);
            }
        }
        return visibleGroups;
    }

    public LinkedHashMap<String, Attachments> getDraftsById() {
        return draftsById;
    }

    public Reaction findMentionsStream() {
        Reaction mentionsStream = null;
        for(MessageStream stream : CacheManager.getInstance().getStreams()) {
            if(stream.getName() != null && stream.getName().equals("@Mentions")) {
                mentionsStream = (Reaction)stream;
                break;
            }
        }
        return mentionsStream;
    }

    /**
     * Returns the first cached stream named "Home" or "Home Stream", or null.
     */
    public Reaction findHomeStream() {
        Reaction homeStream = null;
        for(MessageStream stream : CacheManager.getInstance().getStreams()) {
            if(stream.getName() != null && (stream.getName().equals("Home") || stream.getName().equals("Home Stream"))) {
                homeStream = (Reaction)stream;
                break;
            }
        }
        return homeStream;
    }

    /**
     * Empties every cached collection and forgets the user, account and selected stream. The
     * stored preference pages and the first-load flags are left as they are.
     */
    public void clearAll() {
        //Clear all lists and maps.
        this.usersById.clear();

        this.streams.clear();
        this.streamsById.clear();

        this.groups.clear();
        this.groupsById.clear();

        this.messagesById.clear();

        this.conversations.clear();
        this.conversationsById.clear();

        this.dataById.clear();

        this.badges.clear();

        this.meetingsById.clear();
        this.draftsById.clear();

        //Clear current user and current account information.
        this.currentUser = null;
        this.selectedStream = null;
        this.currentAccount = null;

        // Also empties the reply and comment lists, which are not cleared above.
        clearCaches();
    }

    /**
     * Clears only dataById, leaving the comment and reply lists, unlike clearCaches.
     */
    public void clearDataCache() {
	    if (this.dataById != null) {
		    this.dataById.clear();
	    }
    }

    /**
     * Empties dataById and both per-id list caches; the null checks never fail here, since the
     * fields are set at construction and never assigned null in this class.
     */
    public void clearCaches() {
	    if (this.dataById != null) {
		    this.dataById.clear();
	    }
        if (this.replyLists != null) {
            this.replyLists.clear();
        }
        if (this.commentLists != null) {
            this.commentLists.clear();
        }
    }

    public Reaction getSelectedStream() {
        return selectedStream;
    }

    /**
     * Once set, this stream wins over the account-based choice in getDefaultStream until it is set
     * to null or clearAll runs.
     */
    public void setSelectedStream(Reaction selectedStream) {
        this.selectedStream = selectedStream;
    }

    /**
     * Returns the current user's like item of the given model.
     *
     * @param groupRef The model instance to search on.
     * @return The matching Liker, or null.
     */
    public Liker findCurrentUserItem(GroupRef groupRef) {
        // Compares each liker's user id with the singleton's current user, which must be set; the
        // first match is returned.
        for (Liker userItem : groupRef.getLikers()) {
            if (userItem.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                return userItem;
            }
        }
        return null;
    }

    /**
     * Merges a page into a stream with the same direction rule as loadMessagesPageInternal, but
     * without read flags or offline caching, then posts Note with the next page number. JSON
     * errors are dropped silently, and the stream id must be cached.
     */
    public void replaceMessages(String streamId, int direction, String json) {
        final Reaction messagesStream = streamsById.get(streamId);
        try {
            JSONObject feedObj = new JSONObject(json);
            JSONArray messagesJson = feedObj.getJSONArray("messages");
            List<FeedItem> messages = new ArrayList<FeedItem>();
            int nextPage = feedObj.optInt("messages_next_page");

            //Iterate through messages and build a list of messages.
            for (int i = 0; i < messagesJson.length(); i++) {
                final Stream feedItem = MessageParser.parseMessage(messagesJson.getString(i));
                messages.add(feedItem);
            }

            //Prepare for the merge.
            final List<FeedItem> updateList;
            if (direction == 1) {
                //Fetch case.
                updateList = mergeNewFirst(messagesStream.getRecipients(), messages);
            } else {
                //Load more or first load case.
                updateList = mergeNewLast(messagesStream.getRecipients(), messages);
            }
            // Existing items stay and only the order and new items change, because the merged list
            // already holds them.
            messagesStream.getRecipients().clear();
            messagesStream.getRecipients().addAll(updateList);

            //Ping listeners with the next page number.
            EventBus.getDefault().post(new Note(streamId, nextPage, Note.DEFAULT));
        } catch (JSONException e) {
        }
    }

    /**
     * Posted after a comment is added or edited so mention views can refresh.
     */
    private void postMentionsChanged() {
        EventBus.getDefault().post(new Placeholder());
    }
}
