// Stand-in for the community server's data (part of the server stand-in): users, groups, streams, messages,
// chat, conversations, badges, tokens, devices and long-poll subscriptions, in memory, and their JSON forms.
package com.ixlerio.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    static final String BASE = CommunityServer.BASE;

    public static class User {
        final int id;
        final JSONObject json;
        final Set<Integer> following = new LinkedHashSet<>();
        final List<Integer> badges = new ArrayList<>();

        User(JSONObject json) {
            this.id = json.optInt("id");
            this.json = json;
        }

        String email() {
            return json.optString("email");
        }
    }

    public static class Group {
        final int id;
        final JSONObject json;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> admins = new LinkedHashSet<>();
        final Set<Integer> requests = new LinkedHashSet<>();
        final Set<Integer> pinnedBy = new LinkedHashSet<>();
        /** Members who hid this one-to-one chat from their dashboard. */
        final Set<Integer> hiddenFor = new LinkedHashSet<>();
        /** When each member last viewed the chat, in epoch seconds (PUT chat_messages?last_viewed_at); the group's creation until then. */
        final Map<Integer, Long> chatsViewedAt = new HashMap<>();
        final long createdAt = System.currentTimeMillis() / 1000;

        Group(JSONObject json) {
            this.id = json.optInt("id");
            this.json = json;
        }
    }

    public static class Like {
        int id;
        int userId;
        String createdAt = CommunityServer.now();
    }

    public static class Comment {
        int id;
        int userId;
        String text;
        List<Integer> attachments = new ArrayList<>();
        final List<Like> likes = new ArrayList<>();
        String createdAt = CommunityServer.now();
    }

    public static class Message {
        int id;
        int userId;
        Integer groupId;
        String body;
        String type = "message";
        boolean chat;
        JSONObject poll;
        final Map<Integer, Integer> votes = new HashMap<>();
        JSONObject extension;
        Integer sharedId;
        final List<Integer> attachments = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Like> likes = new ArrayList<>();
        final Map<Integer, Integer> flags = new HashMap<>();
        final Set<Integer> subscribers = new LinkedHashSet<>();
        String createdAt = CommunityServer.now();
        long createdMs = System.currentTimeMillis();
    }

    public static class Activity {
        int id;
        int userId;
        String verb = "post";
        String text;
        List<Integer> attachments = new ArrayList<>();
        String published = CommunityServer.now();
    }

    public static class Conversation {
        int id;
        String name;
        final Set<Integer> members = new LinkedHashSet<>();
        boolean direct; // "private" in the API: a one-to-one conversation (hide only; no rename, add or leave)
        final Set<Integer> hiddenFor = new LinkedHashSet<>();
        final Set<Integer> readBy = new LinkedHashSet<>();
        final Set<Integer> pinnedBy = new LinkedHashSet<>();
        final List<Activity> activities = new ArrayList<>();
    }

    public static class Attachment {
        int id;
        String filename;
        String contentType;
        byte[] data;
        String externalUrl;
        String hostType;
    }

    /** A long-poll subscription: what it follows and the updates waiting for it. */
    public static class Subscription {
        final int id;
        final int userId;
        Integer streamId, groupId, chatGroupId, authorId;
        private final List<JSONObject> queue = new ArrayList<>();

        Subscription(int id, int userId) {
            this.id = id;
            this.userId = userId;
        }

        synchronized void offer(JSONObject update) {
            queue.add(update);
            notifyAll();
        }

        synchronized JSONArray take(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (queue.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                wait(left);
            }
            JSONArray out = new JSONArray(queue);
            queue.clear();
            return out;
        }
    }

    final JSONObject community;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, JSONObject> streams = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<Integer, JSONObject> badges = new LinkedHashMap<>();
    final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
    final JSONArray meetingTypes;
    /** The files of the content repository that the AirWatch selector lists. */
    final JSONArray contentFiles;
    /** The files of the OneDrive for Business drive that the device's OneDrive app picks from. */
    final JSONArray oneDriveFiles;
    /** Web pages that link previews describe, by URL. */
    final JSONObject pages;
    final Map<String, Integer> codes = new HashMap<>();
    /** Open invitations by token: the e-mail and name of the person invited. */
    final JSONObject invites;
    /** Finished onboarding steps waiting for their completion page, by token. */
    final Map<String, Integer> completions = new HashMap<>();
    final Map<String, Integer> accessTokens = new HashMap<>();
    final Map<String, Integer> refreshTokens = new HashMap<>();
    /** Registered push devices: registration id to its client_device fields. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Events the app reported (POST /api/events): each its parameters, the reporting user's id under "user". */
    public final List<Map<String, String>> events = new ArrayList<>();
    final Map<Integer, Subscription> subscriptions = new HashMap<>();
    private int nextId = 10000;

    Store(JSONObject seed) throws JSONException {
        community = seed.getJSONObject("community");
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            User u = new User(a.getJSONObject(i));
            users.put(u.id, u);
        }
        a = seed.getJSONArray("groups");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Group g = new Group(o);
            JSONArray m = o.optJSONArray("members");
            for (int j = 0; m != null && j < m.length(); j++) g.members.add(m.getInt(j));
            JSONArray ad = o.optJSONArray("admin_ids");
            for (int j = 0; ad != null && j < ad.length(); j++) g.admins.add(ad.getInt(j));
            // Members who have not read the group's chat since an hour before the server started.
            JSONArray unread = o.optJSONArray("unread_for");
            for (int j = 0; unread != null && j < unread.length(); j++) g.chatsViewedAt.put(unread.getInt(j), g.createdAt - 3600);
            groups.put(g.id, g);
        }
        a = seed.getJSONArray("streams");
        for (int i = 0; i < a.length(); i++) streams.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
        a = seed.getJSONArray("badges");
        for (int i = 0; i < a.length(); i++) badges.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
        meetingTypes = seed.getJSONArray("meeting_types");
        contentFiles = seed.getJSONArray("content_files");
        oneDriveFiles = seed.getJSONArray("onedrive_files");
        pages = seed.getJSONObject("pages");
        invites = seed.getJSONObject("invites");
        for (int i = 0; i < meetingTypes.length(); i++) meetingTypes.getJSONObject(i).put("avatars", avatars("meeting-" + meetingTypes.getJSONObject(i).getString("type")));
        a = seed.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Message msg = new Message();
            msg.id = o.getInt("id");
            msg.userId = o.getInt("user");
            msg.body = o.getString("body");
            msg.groupId = o.has("group") ? o.getInt("group") : null;
            msg.poll = o.optJSONObject("poll");
            msg.type = o.optString("type", msg.type);
            msg.extension = o.optJSONObject("extension");
            msg.sharedId = o.has("shared") ? o.getInt("shared") : null;
            JSONArray cs = o.optJSONArray("comments");
            for (int j = 0; cs != null && j < cs.length(); j++) {
                Comment c = new Comment();
                c.id = cs.getJSONObject(j).getInt("id");
                c.userId = cs.getJSONObject(j).getInt("user");
                c.text = cs.getJSONObject(j).getString("text");
                msg.comments.add(c);
            }
            JSONArray ls = o.optJSONArray("likes");
            for (int j = 0; ls != null && j < ls.length(); j++) {
                Like l = new Like();
                l.id = newId();
                l.userId = ls.getInt(j);
                msg.likes.add(l);
            }
            messages.put(msg.id, msg);
        }
        a = seed.getJSONArray("chat_messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Message msg = new Message();
            msg.chat = true;
            msg.id = o.getInt("id");
            msg.userId = o.getInt("user");
            msg.body = o.getString("body");
            msg.groupId = o.getInt("group");
            messages.put(msg.id, msg);
        }
        a = seed.getJSONArray("conversations");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Conversation c = new Conversation();
            c.id = o.getInt("id");
            c.name = o.optString("name");
            JSONArray m = o.getJSONArray("members");
            for (int j = 0; j < m.length(); j++) c.members.add(m.getInt(j));
            c.direct = o.optBoolean("private", c.members.size() == 2);
            JSONArray acts = o.getJSONArray("activities");
            for (int j = 0; j < acts.length(); j++) {
                Activity act = new Activity();
                act.id = acts.getJSONObject(j).getInt("id");
                act.userId = acts.getJSONObject(j).getInt("user");
                act.text = acts.getJSONObject(j).getString("text");
                c.activities.add(act);
            }
            conversations.put(c.id, c);
        }
    }

    int newId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ tokens

    String issueCode(int userId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, userId);
        return code;
    }

    JSONObject issueTokens(int userId) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 7200);
    }

    User userForToken(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Integer id = accessTokens.get(authorization.substring(7).trim());
        return id == null ? null : users.get(id);
    }

    /** Makes every access token invalid, as when they expire; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Makes every refresh token invalid too: the app must sign in again. */
    public synchronized void expireRefreshTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    User userByActivation(String token) {
        for (User u : users.values()) if (token.equals(u.json.optString("activation_token", null))) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email().equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    // ------------------------------------------------------------------ long poll

    void publish(Message m, JSONObject update) {
        for (Subscription s : subscriptions.values()) {
            boolean match;
            if (m.chat) {
                match = s.chatGroupId != null && s.chatGroupId.equals(m.groupId);
            } else if (s.groupId != null) {
                match = s.groupId.equals(m.groupId);
            } else if (s.authorId != null) {
                match = s.authorId == m.userId;
            } else if (s.streamId != null) {
                match = streamHas(s.streamId, m, users.get(s.userId));
            } else {
                match = false;
            }
            if (match) s.offer(update);
        }
    }

    // ------------------------------------------------------------------ visibility

    boolean canSee(Message m, User viewer) {
        if (m.groupId == null) return true;
        Group g = groups.get(m.groupId);
        return g == null || !"private".equals(g.json.optString("permission")) || g.members.contains(viewer.id);
    }

    boolean streamHas(int streamId, Message m, User viewer) {
        if (m.chat || !canSee(m, viewer)) return false;
        JSONObject s = streams.get(streamId);
        if (s == null) {
            for (Group g : groups.values())
                if (g.json.optInt("post_stream_id") == streamId) return g.id == (m.groupId == null ? -1 : m.groupId);
            return false;
        }
        String name = s.optString("name");
        if ("Sent".equals(name)) return m.userId == viewer.id;
        if ("Bookmarked".equals(name)) return m.flags.containsKey(viewer.id);
        if ("@Mentions".equals(name))
            return m.body.contains("@" + viewer.json.optString("username")) || m.body.contains("@" + viewer.json.optString("name"));
        if ("Company".equals(name)) {
            return m.groupId == null || !"private".equals(groups.get(m.groupId).json.optString("permission"));
        }
        return true;
    }

    List<Message> newestFirst(java.util.function.Predicate<Message> p) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages.values()) if (p.test(m)) out.add(m);
        Collections.reverse(out);
        return out;
    }

    // ------------------------------------------------------------------ JSON forms

    static JSONObject avatars(String key) throws JSONException {
        JSONObject a = new JSONObject();
        for (String size : new String[]{"square16", "square30", "square45", "square70", "square140"})
            a.put(size, BASE + "/avatars/" + key + ".png");
        return a.put("is_system_default", !key.matches("(user|group)\\d+-.+")); // an uploaded photo is not the default
    }

    JSONObject user(User u, User viewer) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", u.id).put("name", u.json.optString("name")).put("username", u.json.optString("username"));
        j.put("title", u.json.optString("title")).put("type", "User").put("role", "member");
        j.put("followable", viewer != null && viewer.id != u.id && !viewer.following.contains(u.id));
        int followers = 0;
        for (User o : users.values()) if (o.following.contains(u.id)) followers++;
        j.put("followers_count", followers).put("following_count", u.following.size());
        j.put("following", viewer != null && viewer.following.contains(u.id));
        j.put("out_of_office", u.json.has("out_of_office_on"));
        j.put("out_of_office_on", u.json.has("out_of_office_on") ? u.json.getString("out_of_office_on") : JSONObject.NULL);
        j.put("back_in_office_on", u.json.has("out_of_office_on") ? u.json.optString("back_in_office_on") : JSONObject.NULL);
        j.put("can_invite_external_contributors", false).put("presence", true);
        j.put("avatars", avatars("user" + u.id + (u.json.has("photo") ? "-" + u.json.get("photo") : ""))).put("url", BASE + "/users/" + u.id);
        j.put("contact_info", new JSONObject().put("email", u.email()));
        j.put("terminated", false).put("active", true).put("inactive", false);
        return j;
    }

    JSONObject currentUser(User u) throws JSONException {
        JSONObject j = user(u, u);
        // A user's own "community" fields in the seed stand for an account of another kind (social chat off, chat only ...).
        JSONObject c = new JSONObject(community.toString());
        JSONObject own = u.json.optJSONObject("community");
        for (java.util.Iterator<String> k = own == null ? java.util.Collections.emptyIterator() : own.keys(); k.hasNext(); ) {
            String key = k.next();
            c.put(key, own.get(key));
        }
        j.put("community", c);
        JSONObject prefs = u.json.optJSONObject("preferences");
        if (prefs == null) {
            prefs = new JSONObject().put("mobile_notifications_enabled", true)
                    .put("push_notifications_enabled_for_group_chat", true)
                    .put("push_notification_on_chat_mention", false)
                    .put("push_notification_on_group_chat_message", true);
            u.json.put("preferences", prefs);
        }
        j.put("preferences", prefs);
        return j;
    }

    JSONObject group(Group g, User viewer) throws JSONException {
        JSONObject j = new JSONObject();
        boolean member = viewer != null && g.members.contains(viewer.id);
        boolean admin = viewer != null && g.admins.contains(viewer.id);
        boolean priv = "private".equals(g.json.optString("permission"));
        boolean requested = viewer != null && g.requests.contains(viewer.id);
        j.put("id", g.id).put("name", g.json.optString("name")).put("groupname", g.json.optString("groupname"));
        j.put("description", g.json.optString("description")).put("external_contributor", false);
        j.put("url", BASE + "/groups/" + g.id).put("state", "active");
        j.put("permission", g.json.optString("permission", "public"));
        j.put("chat_stream_id", g.json.optInt("chat_stream_id")).put("post_stream_id", g.json.optInt("post_stream_id"));
        j.put("stream_id", g.json.optInt("post_stream_id"));
        j.put("avatars", avatars("group" + g.id + (g.json.has("photo") ? "-" + g.json.get("photo") : ""))).put("unread_chats_count", unreadChats(g, viewer))
                .put("chats_last_viewed_at", chatsViewedAt(g, viewer));
        j.put("member_count", g.members.size()).put("admin_ids", new JSONArray(g.admins));
        j.put("can_join", !member && !priv).put("can_leave", member);
        j.put("chat_enabled", g.json.optBoolean("chat", true)).put("post_enabled", g.json.optBoolean("post", true));
        j.put("private", priv).put("role_key", admin ? "admin" : member ? "member" : "");
        j.put("can_request_membership", !member && priv && !requested && !g.json.optBoolean("one_to_one_chat_group"));
        j.put("can_cancel_membership_request", requested).put("can_administer", admin);
        j.put("one_to_one_chat_group", g.json.optBoolean("one_to_one_chat_group"));
        j.put("push_notifications_enabled", g.json.optBoolean("push_notifications_enabled", true));
        j.put("push_notification_on_chat_mention", g.json.optBoolean("push_notification_on_chat_mention", false));
        j.put("push_notification_on_group_chat_message", g.json.optBoolean("push_notification_on_group_chat_message", true));
        j.put("rule_managed", false);
        return j;
    }

    JSONObject like(Like l, User viewer) throws JSONException {
        return new JSONObject().put("id", l.id).put("unlikable", viewer != null && viewer.id == l.userId)
                .put("user", user(users.get(l.userId), viewer)).put("created_at", l.createdAt);
    }

    JSONArray likes(List<Like> ls, User viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (Like l : ls) a.put(like(l, viewer));
        return a;
    }

    JSONObject attachment(Attachment a) throws JSONException {
        JSONObject j = new JSONObject().put("id", a.id).put("filename", a.filename)
                .put("content_type", a.contentType).put("url", a.externalUrl != null ? a.externalUrl : fileUrl(a));
        int dot = a.filename == null ? -1 : a.filename.lastIndexOf('.');
        j.put("file_extension", dot < 0 ? "" : a.filename.substring(dot + 1));
        if (a.hostType != null) j.put("external_host_type", a.hostType);
        if (a.externalUrl == null) j.put("public_filename", fileUrl(a));
        if (a.contentType != null && a.contentType.startsWith("image/")) {
            j.put("image", new JSONObject().put("url", fileUrl(a)));
        }
        return j;
    }

    /** A file's address ends in its name, as the app names a file it already has by its address. */
    static String fileUrl(Attachment a) {
        return BASE + "/files/" + a.id + "/" + java.net.URLEncoder.encode(a.filename == null ? "file" : a.filename, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    JSONArray attachments(List<Integer> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (Integer id : ids) if (attachments.containsKey(id)) out.put(attachment(attachments.get(id)));
        return out;
    }

    JSONObject comment(Message m, Comment c, User viewer) throws JSONException {
        boolean mine = viewer != null && viewer.id == c.userId;
        return new JSONObject().put("id", c.id).put("text", c.text).put("html_body", Api.html(c.text))
                .put("url", BASE + "/messages/" + m.id + "#comment" + c.id).put("likes_count", c.likes.size())
                .put("editable", mine).put("deletable", mine).put("likable", true)
                .put("user", user(users.get(c.userId), viewer)).put("created_at", c.createdAt)
                .put("updated_at", c.createdAt).put("likes", likes(c.likes, viewer))
                .put("media_files", new JSONArray()).put("attachments", attachments(c.attachments))
                .put("external_resources", previews(c.text));
    }

    /** Link previews of the URLs in a text: the title and description of a page the seed knows, else the URL's host. */
    JSONArray previews(String text) throws JSONException {
        JSONArray out = new JSONArray();
        java.util.regex.Matcher m = Api.URL.matcher(text == null ? "" : text);
        while (m.find()) {
            String url = m.group();
            JSONObject page = pages.optJSONObject(url);
            JSONObject oembed = new JSONObject().put("type", "link").put("url", url)
                    .put("title", page != null ? page.optString("title") : java.net.URI.create(url).getHost())
                    .put("description", page != null ? page.optString("description") : "");
            out.put(new JSONObject().put("id", "link" + out.length()).put("url", url).put("oembed", oembed));
        }
        return out;
    }

    JSONObject poll(Message m, User viewer) throws JSONException {
        JSONObject p = new JSONObject().put("id", m.poll.getInt("id")).put("question", m.poll.getString("question"))
                .put("social_object_id", m.id);
        Integer mine = viewer == null ? null : m.votes.get(viewer.id);
        p.put("my_response_id", mine == null ? JSONObject.NULL : mine);
        JSONArray answers = new JSONArray();
        JSONArray given = m.poll.getJSONArray("answers");
        for (int i = 0; i < given.length(); i++) {
            int id = given.getJSONObject(i).getInt("id");
            int count = 0;
            for (int v : m.votes.values()) if (v == id) count++;
            answers.put(new JSONObject().put("id", id).put("text", given.getJSONObject(i).getString("text"))
                    .put("response_count", count));
        }
        return p.put("answers", answers);
    }

    JSONObject message(Message m, User viewer) throws JSONException {
        boolean mine = viewer != null && viewer.id == m.userId;
        JSONObject j = new JSONObject();
        j.put("id", m.id).put("message_type", m.type).put("title", "").put("action", "");
        j.put("body", m.body).put("html_body", Api.html(m.body));
        j.put("url", BASE + "/messages/" + m.id).put("permalink_url", BASE + "/messages/" + m.id);
        j.put("likable", true).put("commentable", !m.chat).put("editable", mine).put("deletable", mine);
        j.put("comments_count", m.comments.size()).put("likes_count", m.likes.size());
        j.put("user", user(users.get(m.userId), viewer));
        JSONArray tags = new JSONArray();
        for (String word : m.body.split("\\s+"))
            if (word.startsWith("#") && word.length() > 1)
                tags.put(new JSONObject().put("name", word.substring(1)).put("url", BASE + "/topics/" + word.substring(1)));
        j.put("tags", tags);
        JSONArray recipients = new JSONArray();
        JSONArray groupsOut = new JSONArray();
        if (m.groupId != null && groups.containsKey(m.groupId)) {
            JSONObject g = group(groups.get(m.groupId), viewer);
            if (!m.chat) recipients.put(new JSONObject(g.toString()).put("type", "Group").put("username", g.getString("groupname")));
            groupsOut.put(g);
            j.put("group", g);
        }
        j.put("recipients", recipients).put("groups", groupsOut);
        JSONArray cs = new JSONArray();
        for (Comment c : m.comments) cs.put(comment(m, c, viewer));
        j.put("comments", cs).put("subscribed", viewer != null && m.subscribers.contains(viewer.id));
        j.put("likes", likes(m.likes, viewer)).put("media_files", new JSONArray());
        j.put("attachments", attachments(m.attachments)).put("external_resources", previews(m.body));
        if (m.sharedId != null && messages.containsKey(m.sharedId)) j.put("shared_message", message(messages.get(m.sharedId), viewer));
        j.put("extensions", m.extension == null ? new JSONArray() : new JSONArray().put(m.extension));
        Integer flag = viewer == null ? null : m.flags.get(viewer.id);
        if (flag != null) j.put("flag", new JSONObject().put("id", flag));
        if (m.poll != null) j.put("poll", poll(m, viewer));
        j.put("created_at", m.createdAt).put("updated_at", m.createdAt).put("last_interacted_at", m.createdMs);
        return j;
    }

    JSONObject activity(Activity a, User viewer) throws JSONException {
        JSONObject object = new JSONObject().put("objectType", a.attachments.isEmpty() ? "note" : "file")
                .put("id", a.id).put("content", a.text).put("html_body", Api.html(a.text))
                .put("attachments", attachments(a.attachments));
        return new JSONObject().put("id", a.id).put("verb", a.verb).put("title", a.text).put("object", object)
                .put("published", a.published).put("actor", user(users.get(a.userId), viewer));
    }

    JSONObject conversation(Conversation c, User viewer) throws JSONException {
        JSONArray members = new JSONArray();
        for (int id : c.members) members.put(user(users.get(id), viewer));
        JSONObject j = new JSONObject().put("id", c.id).put("name", c.name).put("title", c.name)
                .put("private", c.direct).put("unread", viewer != null && !c.readBy.contains(viewer.id))
                .put("avatar", new JSONObject().put("url", BASE + "/avatars/conversation" + c.id + ".png").put("is_system_default", true))
                .put("members", members);
        if (!c.activities.isEmpty()) j.put("latest_activity", activity(c.activities.get(c.activities.size() - 1), viewer));
        return j;
    }

    JSONObject stream(JSONObject s) throws JSONException {
        return new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name"))
                .put("default", s.optBoolean("default")).put("custom_stream", s.optBoolean("custom_stream"))
                .put("new_updates", false).put("last_interacted_at", System.currentTimeMillis());
    }

    JSONObject badge(JSONObject b) throws JSONException {
        return new JSONObject(b.toString()).put("url", BASE + "/badges/" + b.getInt("id"))
                .put("images", avatars("badge" + b.getInt("id")));
    }

    long chatsViewedAt(Group g, User viewer) {
        return viewer != null && g.chatsViewedAt.containsKey(viewer.id) ? g.chatsViewedAt.get(viewer.id) : g.createdAt;
    }

    /** Chat messages of others posted after the viewer last viewed the group's chat. */
    int unreadChats(Group g, User viewer) {
        int n = 0;
        if (viewer != null)
            for (Message m : messages.values())
                if (m.chat && m.groupId != null && m.groupId == g.id && m.userId != viewer.id && m.createdMs / 1000 > chatsViewedAt(g, viewer)) n++;
        return n;
    }

    JSONObject membership(Group g, User viewer) throws JSONException {
        return new JSONObject().put("name", g.json.optString("name")).put("member_of_type", "Group")
                .put("member_of_id", g.id).put("sort_key", g.id).put("pinned", g.pinnedBy.contains(viewer.id))
                .put("group_chat_enabled", true).put("group_post_enabled", true).put("external", false)
                .put("unread", false).put("unread_chats", unreadChats(g, viewer) > 0).put("unread_posts", 0).put("unread_notifications_count", 0)
                .put("one_to_one_chat_group", g.json.optBoolean("one_to_one_chat_group"))
                .put("chat_stream_id", g.json.optInt("chat_stream_id")).put("post_stream_id", g.json.optInt("post_stream_id"))
                .put("user_id", viewer.id).put("push_notifications_enabled", g.json.optBoolean("push_notifications_enabled", true));
    }

    JSONObject membership(Conversation c, User viewer) throws JSONException {
        return new JSONObject().put("name", c.name).put("member_of_type", "Conversation")
                .put("member_of_id", c.id).put("sort_key", c.id).put("pinned", c.pinnedBy.contains(viewer.id))
                .put("group_chat_enabled", false).put("group_post_enabled", false).put("external", false)
                .put("unread", !c.readBy.contains(viewer.id)).put("unread_chats", 0).put("unread_posts", 0)
                .put("unread_notifications_count", 0).put("one_to_one_chat_group", false)
                .put("user_id", viewer.id).put("push_notifications_enabled", true);
    }
}
