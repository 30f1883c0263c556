// Routes of the community server stand-in: the sign-in pages, OAuth tokens and every REST call the app makes.
package com.ixlerio.stub.server;

import com.ixlerio.stub.server.CommunityServer.LongPoll;
import com.ixlerio.stub.server.CommunityServer.Req;
import com.ixlerio.stub.server.Store.Activity;
import com.ixlerio.stub.server.Store.Attachment;
import com.ixlerio.stub.server.Store.Comment;
import com.ixlerio.stub.server.Store.Conversation;
import com.ixlerio.stub.server.Store.Group;
import com.ixlerio.stub.server.Store.Like;
import com.ixlerio.stub.server.Store.Message;
import com.ixlerio.stub.server.Store.Subscription;
import com.ixlerio.stub.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Installs the server's routes and holds the helpers they share. register() binds each method and
 * path pattern to a handler that reads the request (path groups in r.m, parameters through r.p and
 * r.all, uploads in r.files, the caller in r.userId). The handler changes the shared Store and
 * answers with JSON, a Reply (page, redirect, bytes, error) or a LongPoll, or with null when the
 * record it addresses is not found. Sign-in and onboarding pages end in backToApp, whose one-time
 * code the app trades at /oauth2/token. Changes others must see at once go through Store.publish,
 * with messages rendered for a null viewer.
 */
final class Api {

    /**
     * Read once from the system property community.longpoll.ms; Long.getLong gives 20000 when the
     * property is absent or not a number, and the value is handed to every LongPoll reply.
     */
    static final long LONG_POLL_MS = Long.getLong("community.longpoll.ms", 20000);
    /**
     * Image bytes served as image/png by the avatar routes whenever no uploaded photo is found.
     */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    private Api() {
    }

    static String html(String text) {
        if (text == null) return "";
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<p>" + URL.matcher(escaped).replaceAll("<a href=\"$0\">$0</a>") + "</p>";
    }

    /**
     * http or https, then every character up to the next whitespace, less-than sign or double
     * quote; $0 in the replacement above is the whole match.
     */
    static final java.util.regex.Pattern URL = java.util.regex.Pattern.compile("https?://[^\\s<\"]+");

    /**
     * Form encoding, so a space becomes + and must be replaced where %20 is wanted. UTF-8 is a
     * charset every Java platform must provide, so the checked exception is rethrown unchecked.
     */
    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh empty object, the body of a request that succeeded with nothing to report.
     */
    static JSONObject ok() {
        return new JSONObject();
    }

    /**
     * Serves one page of a list that is already sorted. page is at least 1 and per_page falls back
     * to defaultPerPage; the slice runs from (page - 1) * per up to page * per, cut at the list's
     * end. key_next_page names the next page while items remain, else 0. Example, 25 messages at
     * 10 per page: page 2 gives items 10 to 19 and next 3; page 3 gives 20 to 24 and next 0. A
     * page or per_page that is not a number throws NumberFormatException.
     */
    static JSONObject page(Store s, String key, List<Message> list, Req r, int defaultPerPage, User viewer) throws JSONException {
        int page = Math.max(1, r.p("page") == null ? 1 : Integer.parseInt(r.p("page")));
        int per = r.p("per_page") == null ? defaultPerPage : Integer.parseInt(r.p("per_page"));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(list.size(), page * per); i++) out.put(s.message(list.get(i), viewer));
        return new JSONObject().put(key, out).put(key + "_next_page", page * per < list.size() ? page + 1 : 0);
    }

    /**
     * A sign-in form that posts email and password to action, with the already rendered hidden
     * inputs inside it; the error paragraph appears only when error is non-null.
     */
    static String signInPage(String action, String hidden, String title, String error) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"" + action + "\">" + hidden
                + "<input type=\"email\" name=\"email\"/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
    }

    /**
     * Like signInPage, but the fields are raw markup supplied by the caller and the button reads
     * Continue.
     */
    static String onboardingPage(String action, String title, String fields) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><form method=\"post\" action=\""
                + action + "\">" + fields + "<input type=\"submit\" value=\"Continue\"/></form></body></html>";
    }

    /** An onboarding step is done: the browser goes to the completion page, which the app watches for. */
    static CommunityServer.Reply toCompletion(Store s, int userId) {
        // A random UUID stands for the user in the completion URL. POST /activation/complete
        // removes it again, so each token leads back to the app once.
        String token = java.util.UUID.randomUUID().toString();
        s.completions.put(token, userId);
        return CommunityServer.redirect(CommunityServer.BASE + "/activation/complete?token=" + token);
    }

    /** A seeded file (AirWatch content, a OneDrive drive) as a download under its name. */
    static CommunityServer.Reply seededFile(JSONObject f) throws JSONException {
        // Content type and body come from the seeded entry's type and text (as UTF-8 bytes), and
        // fileName names the download; a missing key throws JSONException.
        CommunityServer.Reply file = CommunityServer.bytes(f.getString("type"), f.getString("text").getBytes(StandardCharsets.UTF_8));
        file.filename = f.getString("fileName");
        return file;
    }

    /**
     * Double quotes in the value become &quot;, so the value cannot end the attribute early; a
     * null value is written as empty. Example: a"b is written as a&quot;b.
     */
    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + (value == null ? "" : value.replace("\"", "&quot;")) + "\"/>";
    }

    static CommunityServer.Reply backToApp(Store s, String redirectUri, int userId) {
        String target = redirectUri == null || redirectUri.isEmpty() ? "scsocialcastandroid://authorize" : redirectUri;
        return CommunityServer.redirect(target + (target.contains("?") ? "&" : "?") + "code=" + s.issueCode(userId)
                + "&community_domain=" + CommunityServer.COMMUNITY_HOST);
    }

    /**
     * Collects the ids sent under key, skipping empty values; a value that is not a number throws
     * NumberFormatException. Then every uploaded file of the request, whatever its field name, is
     * stored as a new attachment and its id added. Example: ids 4 and 9 plus one upload give [4,
     * 9, new id].
     */
    static List<Integer> attachmentIds(Store s, Req r, String key) {
        List<Integer> ids = new ArrayList<>();
        for (String id : r.all(key)) if (!id.isEmpty()) ids.add(Integer.parseInt(id));
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) ids.add(store(s, r.fileNames.get(f.getKey()), f.getValue()).id);
        return ids;
    }

    /**
     * Registers the bytes as an attachment under a new id, which /files/{id} can then serve. The
     * content type is guessed from the extension, ignoring case: Photo.JPG gives image/jpeg, while
     * a null name or an unknown extension gives application/octet-stream.
     */
    static Attachment store(Store s, String filename, byte[] data) {
        Attachment a = new Attachment();
        a.id = s.newId();
        a.filename = filename;
        a.data = data;
        String lower = filename == null ? "" : filename.toLowerCase();
        a.contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        s.attachments.put(a.id, a);
        return a;
    }

    /**
     * Creates a post (not a chat message) by author, who becomes its first subscriber, and
     * publishes it at once; a null body is stored as empty. The published copy is rendered with a
     * null viewer, while callers render their reply for the author.
     */
    static Message newMessage(Store s, User author, String body, Integer groupId, List<Integer> attachments) throws JSONException {
        Message m = new Message();
        m.id = s.newId();
        m.userId = author.id;
        m.body = body == null ? "" : body;
        m.groupId = groupId;
        m.attachments.addAll(attachments);
        m.subscribers.add(author.id);
        s.messages.put(m.id, m);
        s.publish(m, new JSONObject().put("messages", new JSONArray().put(s.message(m, null))));
        return m;
    }

    static Integer optInt(String v) {
        // Null or empty means the value was not sent; anything else must be a number, or
        // Integer.valueOf throws NumberFormatException.
        return v == null || v.isEmpty() ? null : Integer.valueOf(v);
    }

    static Comment comment(Message m, int id) {
        // Linear search of the message's comments; null when the id is not among them.
        for (Comment c : m.comments) if (c.id == id) return c;
        return null;
    }

    static boolean removeLike(List<Like> likes, int likeId) {
        // Removes the first like with that id and reports whether one was found; removing through
        // the iterator keeps the loop valid while the list shrinks.
        for (Iterator<Like> it = likes.iterator(); it.hasNext(); ) {
            if (it.next().id == likeId) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static Like addLike(Store s, List<Like> likes, User u) {
        // One like per user: liking again returns the existing like, with its id, instead of
        // adding a second.
        for (Like l : likes) if (l.userId == u.id) return l;
        Like l = new Like();
        l.id = s.newId();
        l.userId = u.id;
        likes.add(l);
        return l;
    }

    /**
     * Renders each id, in the order given, for the viewer, under the key users.
     */
    static JSONObject users(Store s, Iterable<Integer> ids, User viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (int id : ids) a.put(s.user(s.users.get(id), viewer));
        return new JSONObject().put("users", a);
    }

    static boolean matches(User u, String q) {
        // Case-insensitive substring test on name or username. A null query becomes the empty
        // string, which every name contains, so every user matches. Example: ann matches Joanne.
        String needle = q == null ? "" : q.toLowerCase();
        return u.json.optString("name").toLowerCase().contains(needle) || u.json.optString("username").toLowerCase().contains(needle);
    }

    static Conversation conversationFor(Store s, List<Integer> members) {
        // Returns the first conversation found whose member list has the same size and holds every
        // requested id. That is the same set of members as long as no list repeats an id. Null
        // when there is none.
        for (Conversation c : s.conversations.values())
            if (c.members.size() == members.size() && c.members.containsAll(members)) return c;
        return null;
    }

    static List<Integer> membersByEmail(Store s, User me, List<String> emails) {
        // The caller comes first. Each entry may hold several addresses split on commas and
        // whitespace; addresses of unknown users, and of members already listed, are dropped.
        // Example: ["a b", "a"], where a and b are known addresses, gives [me, A, B].
        List<Integer> ids = new ArrayList<>();
        ids.add(me.id);
        for (String list : emails)
            for (String e : list.split("[,\\s]+")) {
                User u = s.userByEmail(e);
                if (u != null && !ids.contains(u.id)) ids.add(u.id);
            }
        return ids;
    }

    static void register(CommunityServer srv) {
        // Every handler below closes over this one Store and changes its collections directly.
        Store s = srv.store;

        // ---------------------------------------------------------- sign-in pages and tokens
        srv.route("GET", "/easy_auth/account_lookup", r -> CommunityServer.html(signInPage("/easy_auth/sign_in",
                hidden("redirect_uri", r.p("redirect_uri")), "Sign in to your community", null)));
        srv.route("POST", "/easy_auth/sign_in", r -> {
            User u = s.userByEmail(r.p("email"));
            // Three cases fail, each showing the form again with the same redirect_uri: an unknown
            // e-mail, an account that still holds an activation token (not yet activated), or a
            // password that differs.
            if (u == null || u.json.has("activation_token") || !u.json.optString("password").equals(r.p("password")))
                return CommunityServer.html(signInPage("/easy_auth/sign_in", hidden("redirect_uri", r.p("redirect_uri")),
                        "Sign in to your community", "Wrong e-mail or password"));
            // Success sends the browser back to the app with a one-time code.
            return backToApp(s, r.p("redirect_uri"), u.id);
        });
        srv.route("GET", "/oauth2/authorization/(change_password|custom_policies)", r -> {
            // The access token arrives as a query parameter and is looked up with a Bearer prefix;
            // an unknown token gets 401.
            User u = s.userForToken("Bearer " + r.p("access_token"));
            if (u == null) return CommunityServer.error(401, "invalid_token");
            // The matched path segment picks the title and is also the form's target, so the POST
            // below receives the same segment. The page reuses the sign-in form, and for
            // change_password the POST reads only its password field.
            String title = r.m.group(1).equals("change_password") ? "Change your password" : "Accept the company policies";
            return CommunityServer.html(signInPage("/oauth2/authorization/" + r.m.group(1),
                    hidden("access_token", r.p("access_token")), title, null));
        });
        srv.route("POST", "/oauth2/authorization/(change_password|custom_policies)", r -> {
            User u = s.userForToken("Bearer " + r.p("access_token"));
            if (u == null) return CommunityServer.error(401, "invalid_token");
            // change_password replaces the password and clears password_expired; an empty or
            // missing password gets 422 and changes nothing. custom_policies clears
            // must_accept_policies.
            if (r.m.group(1).equals("change_password")) {
                if (r.p("password") == null || r.p("password").isEmpty()) return CommunityServer.error(422, "password_required");
                u.json.put("password", r.p("password")).remove("password_expired");
            } else {
                u.json.remove("must_accept_policies");
            }
            // Both steps return to the app's default scheme with a fresh code, since these pages
            // carry no redirect_uri.
            return backToApp(s, null, u.id);
        });
        // ---------------------------------------------------------- onboarding: accept an invitation, activate an account
        srv.route("GET", "/invites/accept/([^/]+)", r -> s.invites.has(r.m.group(1))
                ? CommunityServer.html(onboardingPage("/invites/accept/" + r.m.group(1), "Join " + s.community.optString("name"),
                "<input type=\"text\" name=\"name\"/><input type=\"password\" name=\"password\"/>"))
                : CommunityServer.error(404, "no_such_invitation"));
        srv.route("POST", "/invites/accept/([^/]+)", r -> {
            // The invitation is removed before anything else, so its token works once: a second
            // POST, or a later GET, gets 404.
            JSONObject invite = (JSONObject) s.invites.remove(r.m.group(1));
            if (invite == null) return CommunityServer.error(404, "no_such_invitation");
            // The name from the form wins when given, else the invited name. The username is the
            // part of the invited address before the @.
            String name = r.p("name") == null || r.p("name").isEmpty() ? invite.optString("name") : r.p("name");
            User u = new User(new JSONObject().put("id", s.newId()).put("name", name).put("username", invite.getString("email").split("@")[0])
                    .put("email", invite.getString("email")).put("password", r.p("password")));
            s.users.put(u.id, u);
            return toCompletion(s, u.id);
        });
        srv.route("GET", "/activate/([^/]+)", r -> s.userByActivation(r.m.group(1)) != null
                ? CommunityServer.html(onboardingPage("/activate/" + r.m.group(1), "Activate your account",
                "<input type=\"password\" name=\"password\"/>"))
                : CommunityServer.error(404, "no_such_activation"));
        srv.route("POST", "/activate/([^/]+)", r -> {
            // Setting the password and dropping activation_token lets the sign-in check accept
            // this user. It also makes the token stop finding them, so activation works once.
            User u = s.userByActivation(r.m.group(1));
            if (u == null) return CommunityServer.error(404, "no_such_activation");
            u.json.put("password", r.p("password")).remove("activation_token");
            return toCompletion(s, u.id);
        });
        srv.route("GET", "/activation/complete", r -> s.completions.containsKey(r.p("token"))
                ? CommunityServer.html(onboardingPage("/activation/complete", "You are all set", hidden("token", r.p("token"))))
                : CommunityServer.error(404, "no_such_activation"));
        srv.route("POST", "/activation/complete", r -> {
            // Removing the token makes the completion single-use; the browser then goes to the app
            // with a code.
            Integer userId = s.completions.remove(r.p("token"));
            return userId == null ? CommunityServer.error(404, "no_such_activation") : backToApp(s, null, userId);
        });
        srv.route("POST", "/oauth2/token", r -> {
            // A refresh token is only read, so it can be used again; an authorization code is
            // removed, so it works once. Any other grant_type yields null and so 400
            // invalid_grant.
            Integer userId = "refresh_token".equals(r.p("grant_type")) ? s.refreshTokens.get(r.p("refresh_token"))
                    : "authorization_code".equals(r.p("grant_type")) ? s.codes.remove(r.p("code")) : null;
            if (userId == null) return CommunityServer.error(400, "invalid_grant");
            return s.issueTokens(userId);
        });
        srv.route("GET", "/files/(\\d+)(/[^/]*)?", r -> {
            // The optional segment after the id, a file name, is not read; an unknown id gives
            // null.
            Attachment a = s.attachments.get(r.id(1));
            return a == null ? null : CommunityServer.bytes(a.contentType, a.data);
        });
        srv.route("GET", "/privacy.html", r -> CommunityServer.html("<html><head><title>Privacy policy</title></head><body>"
                + "<h1>Privacy policy</h1><p>What the app keeps about you, and why.</p></body></html>"));
        // A user's or a group's uploaded photo (its id after the dash), else the plain avatar.
        srv.route("GET", "/avatars/(?:user|group)\\d+-(\\d+)\\.png", r -> {
            // A photo whose attachment is unknown falls back to PNG, as the catch-all route below
            // does for every other avatar path.
            Attachment a = s.attachments.get(r.id(1));
            return a == null ? CommunityServer.bytes("image/png", PNG) : CommunityServer.bytes(a.contentType, a.data);
        });
        srv.route("GET", "/avatars/.*", r -> CommunityServer.bytes("image/png", PNG));

        // ---------------------------------------------------------- AirWatch content: the selector page and its files
        srv.route("GET", "/airwatch/selector", r -> {
            // Lists every seeded content file as its id and name, above a form that takes the
            // chosen id and carries redirectScheme on to the POST.
            StringBuilder list = new StringBuilder("<ul>");
            for (int i = 0; i < s.contentFiles.length(); i++) {
                JSONObject f = s.contentFiles.getJSONObject(i);
                list.append("<li>").append(f.getInt("id")).append(": ").append(f.getString("fileName")).append("</li>");
            }
            return CommunityServer.html("<html><body><h1>Content</h1>" + list + "</ul><form method=\"post\" action=\"/airwatch/selector\">"
                    + hidden("redirectScheme", r.p("redirectScheme")) + "<input type=\"text\" name=\"file\"/>"
                    + "<input type=\"submit\" value=\"Select\"/></form></body></html>");
        });
        srv.route("POST", "/airwatch/selector", r -> {
            for (int i = 0; i < s.contentFiles.length(); i++) {
                JSONObject f = s.contentFiles.getJSONObject(i);
                // The chosen id is compared as text, so the input must be the bare number.
                if (String.valueOf(f.getInt("id")).equals(r.p("file"))) {
                    String picked = new JSONObject().put("link", CommunityServer.BASE + "/airwatch/files/" + f.getInt("id") + "/" + f.getString("fileName"))
                            .put("fileName", f.getString("fileName")).toString();
                    return CommunityServer.redirect(r.p("redirectScheme") + "://file?" + enc(picked).replace("+", "%20"));
                }
            }
            return CommunityServer.error(404, "no_such_file");
        });
        srv.route("GET", "/airwatch/files/(\\d+)/[^/]+", r -> {
            for (int i = 0; i < s.contentFiles.length(); i++) {
                JSONObject f = s.contentFiles.getJSONObject(i);
                // The file is found by its id; the name after the id in the path is not compared.
                if (f.getInt("id") != r.id(1)) continue;
                return seededFile(f);
            }
            return null;
        });

        // ---------------------------------------------------------- OneDrive for Business: a picked file's download link
        srv.route("GET", "/onedrive/([^/]+)", r -> {
            for (int i = 0; i < s.oneDriveFiles.length(); i++) {
                JSONObject f = s.oneDriveFiles.getJSONObject(i);
                // The path segment must equal a seeded fileName exactly; when none matches, the
                // result is null.
                if (!f.getString("fileName").equals(r.m.group(1))) continue;
                return seededFile(f);
            }
            return null;
        });

        // ---------------------------------------------------------- session, device, events
        srv.route("GET", "/api/userinfo", r -> new JSONObject().put("user", s.currentUser(s.users.get(r.userId))));
        srv.route("PUT", "/api/client_devices", r -> {
            Map<String, String> d = new HashMap<>();
            // Only the first value of each parameter is kept, plus the owner's id under user.
            // Devices are keyed by registration_id, so registering again replaces the entry, and
            // DELETE below removes it by the same key.
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) d.put(e.getKey(), e.getValue().get(0));
            d.put("user", String.valueOf(r.userId));
            s.devices.put(r.p("registration_id"), d);
            return ok();
        });
        srv.route("DELETE", "/api/client_devices", r -> {
            s.devices.remove(r.p("registration_id"));
            return ok();
        });
        // Nothing is stored; the guid comes from the caller's id, e.g. presence-7 for user 7.
        srv.route("POST", "/api/presence", r -> new JSONObject().put("presence_state",
                new JSONObject().put("guid", "presence-" + r.userId)));
        srv.route("POST", "/api/events", r -> {
            Map<String, String> e = new HashMap<>();
            // Repeated parameters are joined with commas, so a=1&a=2 is kept as 1,2. Each event
            // also records the caller under user and is appended to s.events.
            for (Map.Entry<String, List<String>> p : r.params.entrySet()) e.put(p.getKey(), String.join(",", p.getValue()));
            e.put("user", String.valueOf(r.userId));
            s.events.add(e);
            return ok();
        });

        // ---------------------------------------------------------- streams and real time
        srv.route("GET", "/api/streams", r -> {
            JSONArray a = new JSONArray();
            // Custom streams come first, then one entry for each group the caller belongs to,
            // built from the group's post stream id and name and marked custom_stream false.
            for (JSONObject st : s.streams.values()) a.put(s.stream(st));
            User me = s.users.get(r.userId);
            for (Group g : s.groups.values())
                if (g.members.contains(me.id))
                    a.put(new JSONObject().put("id", g.json.optInt("post_stream_id")).put("name", g.json.optString("name"))
                            .put("custom_stream", false).put("group", s.group(g, me)));
            return new JSONObject().put("streams", a);
        });
        // The first stream in the map's iteration order; an empty map makes next() throw
        // NoSuchElementException.
        srv.route("GET", "/api/streams/primary", r -> new JSONObject().put("stream", s.stream(s.streams.values().iterator().next())));
        srv.route("GET", "/api/streams/(\\d+)/messages", r -> {
            User me = s.users.get(r.userId);
            int id = r.id(1);
            // Messages that streamHas places in this stream for the caller, newest first, ten per
            // page unless per_page says otherwise.
            return page(s, "messages", s.newestFirst(m -> s.streamHas(id, m, me)), r, 10, me);
        });
        srv.route("PUT", "/api/streams/(\\d+)", r -> {
            JSONObject st = s.streams.get(r.id(1));
            // visible changes only when the parameter is sent. An unknown stream id skips this
            // step but still reaches the group loop.
            if (st != null && r.p("stream[visible]") != null) st.put("visible", r.flag("stream[visible]"));
            for (Group g : s.groups.values()) {
                // The id may belong to a group's chat or post stream. Each of the three push flags
                // the request sends is copied into every such group.
                if (g.json.optInt("chat_stream_id") != r.id(1) && g.json.optInt("post_stream_id") != r.id(1)) continue;
                for (String k : new String[]{"push_notifications_enabled", "push_notification_on_group_chat_message", "push_notification_on_chat_mention"})
                    if (r.p("stream[" + k + "]") != null) g.json.put(k, r.flag("stream[" + k + "]"));
            }
            return ok();
        });
        srv.route("POST", "/api/streams/subscribe", r -> {
            // Each scope field (group chat, group, author, stream) is null when its parameter is
            // absent. The returned subscription_id is what longpoll.json asks for.
            Subscription sub = new Subscription(s.newId(), r.userId);
            sub.chatGroupId = optInt(r.p("group_chat_id"));
            sub.groupId = optInt(r.p("group_id"));
            sub.authorId = optInt(r.p("user_id"));
            sub.streamId = optInt(r.p("stream_id"));
            s.subscriptions.put(sub.id, sub);
            return new JSONObject().put("subscription", new JSONObject().put("subscription_id", sub.id));
        });
        srv.route("GET", "/api/streams/longpoll.json", r -> {
            // An unknown or missing subscription gives null; otherwise the reply is a LongPoll for
            // that subscription, given LONG_POLL_MS.
            Subscription sub = s.subscriptions.get(optInt(r.p("subscription_id")));
            return sub == null ? null : new LongPoll(sub, LONG_POLL_MS);
        });

        // ---------------------------------------------------------- messages, comments, likes, flags, polls
        srv.route("GET", "/api/messages/search", r -> {
            User me = s.users.get(r.userId);
            // The query is lowercased and matched as a substring of the lowercased body; with no
            // q, every message matches.
            String q = r.p("q") == null ? "" : r.p("q").toLowerCase();
            List<String> inGroups = r.all("group_ids[]");
            // Chat messages count only with include_chat. group_ids[] restricts results to those
            // groups by comparing ids as text, so a message without a group is kept only when that
            // list is empty. Twenty per page by default.
            return page(s, "messages", s.newestFirst(m -> s.canSee(m, me) && (r.flag("include_chat") || !m.chat)
                    && (inGroups.isEmpty() || inGroups.contains(String.valueOf(m.groupId)))
                    && m.body.toLowerCase().contains(q)), r, 20, me);
        });
        srv.route("GET", "/api/topics/([^/]+)", r -> {
            User me = s.users.get(r.userId);
            // The tag is matched as a substring, so topic java also finds #javascript; chat
            // messages are left out.
            String tag = "#" + r.m.group(1).toLowerCase();
            return page(s, "messages", s.newestFirst(m -> !m.chat && s.canSee(m, me) && m.body.toLowerCase().contains(tag)), r, 20, me);
        });
        srv.route("GET", "/api/messages/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            // An unknown id gives null; the message is rendered for the caller.
            return m == null ? null : new JSONObject().put("message", s.message(m, s.users.get(r.userId)));
        });
        srv.route("POST", "/api/messages", r -> {
            User me = s.users.get(r.userId);
            // Attachments may come as ids, as uploads, or both.
            Message m = newMessage(s, me, r.p("message[body]"), optInt(r.p("message[group_id]")), attachmentIds(s, r, "message[attachment_ids][]"));
            return new JSONObject().put("message", s.message(m, me));
        });
        srv.route("PUT", "/api/messages/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            User me = s.users.get(r.userId);
            // Only the author may edit; anyone else gets 403.
            if (m.userId != me.id) return CommunityServer.error(403, "forbidden");
            // A sent group id moves the message; an empty one sets it to null, taking the message
            // out of its group.
            if (r.p("message[group_id]") != null) m.groupId = optInt(r.p("message[group_id]"));
            // An edit sends the body with the attachments it keeps, none when none are left.
            if (r.p("message[body]") != null) {
                m.body = r.p("message[body]");
                m.attachments.clear();
                m.attachments.addAll(attachmentIds(s, r, "message[attachment_ids][]"));
            }
            return new JSONObject().put("message", s.message(m, me));
        });
        srv.route("DELETE", "/api/messages/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            if (m.userId != r.userId) return CommunityServer.error(403, "forbidden");
            // The message leaves the map before its deletion is published, and publish still
            // receives m itself.
            s.messages.remove(m.id);
            s.publish(m, new JSONObject().put("message-deletes", new JSONArray().put(new JSONObject().put("message_id", m.id))));
            return ok();
        });
        srv.route("POST", "/api/messages/(\\d+)/comments", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            Comment c = new Comment();
            c.id = s.newId();
            c.userId = r.userId;
            c.text = r.p("comment[text]") == null ? "" : r.p("comment[text]");
            c.attachments = attachmentIds(s, r, "comment[attachment_ids][]");
            m.comments.add(c);
            // Commenting subscribes the commenter to the message; unlike a new message, nothing is
            // published.
            m.subscribers.add(r.userId);
            return new JSONObject().put("comment", s.comment(m, c, s.users.get(r.userId)));
        });
        srv.route("PUT", "/api/messages/(\\d+)/comments/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            Comment c = m == null ? null : comment(m, r.id(2));
            if (c == null) return null;
            if (c.userId != r.userId) return CommunityServer.error(403, "forbidden");
            // As with a message edit, sending text also replaces the attachments with those listed
            // or uploaded now.
            if (r.p("comment[text]") != null) {
                c.text = r.p("comment[text]");
                c.attachments = attachmentIds(s, r, "comment[attachment_ids][]");
            }
            return new JSONObject().put("comment", s.comment(m, c, s.users.get(r.userId)));
        });
        srv.route("DELETE", "/api/messages/(\\d+)/comments/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            Comment c = m == null ? null : comment(m, r.id(2));
            if (c == null) return null;
            // Only the comment's author may delete it.
            if (c.userId != r.userId) return CommunityServer.error(403, "forbidden");
            m.comments.remove(c);
            return ok();
        });
        srv.route("GET", "/api/messages/(\\d+)/likes", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            List<Integer> ids = new ArrayList<>();
            // Likers are listed in the order in which they liked.
            for (Like l : m.likes) ids.add(l.userId);
            return users(s, ids, s.users.get(r.userId));
        });
        srv.route("POST", "/api/messages/(\\d+)/likes", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            User me = s.users.get(r.userId);
            // Liking twice reuses the first like. The event carries message_id as a string and the
            // like rendered with a null viewer; the reply renders it for the caller.
            Like l = addLike(s, m.likes, me);
            s.publish(m, new JSONObject().put("message-like", new JSONArray().put(new JSONObject()
                    .put("message_id", String.valueOf(m.id)).put("like", s.like(l, null)))));
            return new JSONObject().put("like", s.like(l, me));
        });
        srv.route("DELETE", "/api/messages/(\\d+)/likes/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            // The path's last number is the like's id, not a user's; an unknown message or like
            // gives null. likes_count is taken after the removal, so 3 likes are reported as 2.
            if (m == null || !removeLike(m.likes, r.id(2))) return null;
            s.publish(m, new JSONObject().put("message-unlikes", new JSONArray().put(new JSONObject()
                    .put("message_id", String.valueOf(m.id)).put("like_id", String.valueOf(r.id(2)))
                    .put("likes_count", String.valueOf(m.likes.size())))));
            return ok();
        });
        srv.route("GET", "/api/messages/(\\d+)/comments/(\\d+)/likes", r -> {
            Message m = s.messages.get(r.id(1));
            Comment c = m == null ? null : comment(m, r.id(2));
            if (c == null) return null;
            List<Integer> ids = new ArrayList<>();
            for (Like l : c.likes) ids.add(l.userId);
            return users(s, ids, s.users.get(r.userId));
        });
        srv.route("POST", "/api/messages/(\\d+)/comments/(\\d+)/likes", r -> {
            Message m = s.messages.get(r.id(1));
            Comment c = m == null ? null : comment(m, r.id(2));
            if (c == null) return null;
            User me = s.users.get(r.userId);
            // Comment likes also go through addLike, but nothing is published for them.
            return new JSONObject().put("like", s.like(addLike(s, c.likes, me), me));
        });
        srv.route("DELETE", "/api/messages/(\\d+)/comments/(\\d+)/likes/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            Comment c = m == null ? null : comment(m, r.id(2));
            // Null when the message, the comment or the like is unknown.
            return c == null || !removeLike(c.likes, r.id(3)) ? null : ok();
        });
        srv.route("POST", "/api/messages/(\\d+)/flags", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            // One flag per user: putIfAbsent keeps the first flag id, so flagging again returns
            // the same id.
            m.flags.putIfAbsent(r.userId, s.newId());
            return new JSONObject().put("flag", new JSONObject().put("id", m.flags.get(r.userId)));
        });
        srv.route("DELETE", "/api/messages/(\\d+)/flags/(\\d+)", r -> {
            Message m = s.messages.get(r.id(1));
            // The caller's own flag is removed, and the flag id in the path is not read; null when
            // the caller had none.
            return m == null || m.flags.remove(r.userId) == null ? null : ok();
        });
        srv.route("POST", "/api/messages/(\\d+)/(subscribe|unsubscribe)", r -> {
            Message m = s.messages.get(r.id(1));
            if (m == null) return null;
            // The path's last segment decides: subscribe adds the caller, unsubscribe removes
            // them, and the reply echoes the new state.
            boolean on = r.m.group(2).equals("subscribe");
            if (on) m.subscribers.add(r.userId);
            else m.subscribers.remove(r.userId);
            return new JSONObject().put("subscription", new JSONObject().put("subscribed", on));
        });
        srv.route("POST", "/api/polls/(\\d+)/respond", r -> {
            for (Message m : s.messages.values()) {
                // Polls live on messages, so every message is searched for one with this poll id.
                if (m.poll == null || m.poll.getInt("id") != r.id(1)) continue;
                // Votes are keyed by user, so answering again replaces the earlier answer. A
                // missing or non-numeric answer_id throws NumberFormatException.
                m.votes.put(r.userId, Integer.parseInt(r.p("answer_id")));
                return new JSONObject().put("poll", s.poll(m, s.users.get(r.userId)));
            }
            return null;
        });

        // ---------------------------------------------------------- attachments, meetings, thanks, badges
        srv.route("POST", "/api/attachments", r -> {
            Attachment a;
            // An upload under the field attachment is stored with its bytes. Otherwise the request
            // describes an external file, stored with no bytes together with its URL and host
            // type.
            if (r.files.containsKey("attachment")) {
                a = store(s, r.fileNames.get("attachment"), r.files.get("attachment"));
            } else {
                a = store(s, r.p("attachment[external_filename]"), new byte[0]);
                a.externalUrl = r.p("attachment[external_url]");
                a.hostType = r.p("attachment[external_host_type]");
            }
            return new JSONObject().put("attachment", s.attachment(a));
        });
        srv.route("GET", "/api/meetings", r -> new JSONObject().put("meeting_types", s.meetingTypes));
        // Nothing is stored: the start URL is built from a fresh id, and the type echoes
        // meeting_type.
        srv.route("POST", "/api/meetings", r -> new JSONObject().put("meeting", new JSONObject()
                .put("start_url", CommunityServer.BASE + "/meetings/" + s.newId()).put("type", r.p("meeting_type"))));
        srv.route("POST", "/api/thanks", r -> {
            User me = s.users.get(r.userId);
            List<String> recipients = r.all("thanks[recipient_ids][]");
            JSONObject badge = s.badges.get(optInt(r.p("thanks[badge_id]")));
            // At least one recipient and a known badge are required; otherwise the reply is 422
            // and nothing is created.
            if (recipients.isEmpty() || badge == null) return CommunityServer.error(422, "unprocessable");
            Message m = newMessage(s, me, r.p("thanks[body]"), optInt(r.p("message[group_id]")), attachmentIds(s, r, "attachment_id[]"));
            JSONArray people = new JSONArray();
            // Unknown recipient ids are skipped; each known recipient gets the badge id added and
            // appears in recipients.
            for (String id : recipients) {
                User u = s.users.get(Integer.valueOf(id));
                if (u == null) continue;
                u.badges.add(badge.getInt("id"));
                people.put(s.user(u, null));
            }
            // type and extension are set after newMessage has returned. recipient is the first of
            // recipients; when none is known, opt gives null and put with null leaves the key out.
            m.type = "thanks";
            m.extension = new JSONObject().put("extension_type", "thanks_announcement").put("badge", s.badge(badge))
                    .put("recipients", people).put("recipient", people.opt(0));
            return new JSONObject().put("message", s.message(m, me));
        });
        srv.route("GET", "/api/badges", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject b : s.badges.values()) a.put(s.badge(b));
            return new JSONObject().put("badges", a);
        });
        srv.route("GET", "/api/users/(\\d+)/badges", r -> {
            User u = s.users.get(r.id(1));
            if (u == null) return null;
            JSONArray a = new JSONArray();
            // One badge entry for each id in u.badges.
            for (int id : u.badges) a.put(s.badge(s.badges.get(id)));
            return new JSONObject().put("badges", a);
        });

        // ---------------------------------------------------------- users
        srv.route("GET", "/api/users/search", r -> {
            JSONArray a = new JSONArray();
            // matches lets every user through when q is absent; each user is rendered for the
            // caller.
            for (User u : s.users.values()) if (matches(u, r.p("q"))) a.put(s.user(u, s.users.get(r.userId)));
            return new JSONObject().put("users", a);
        });
        srv.route("GET", "/api/users/(\\d+)", r -> {
            User u = s.users.get(r.id(1));
            return u == null ? null : new JSONObject().put("user", s.user(u, s.users.get(r.userId)));
        });
        srv.route("PUT", "/api/users/(\\d+)", r -> {
            User u = s.users.get(r.id(1));
            if (u == null) return null;
            // Users may change only their own record.
            if (u.id != r.userId) return CommunityServer.error(403, "forbidden");
            // An empty out_of_office_on clears both dates, and a non-empty one sets both. A
            // missing back_in_office_on then removes that key, since put with null removes it; no
            // out_of_office_on parameter leaves both dates alone.
            if (r.p("user[out_of_office_on]") != null && r.p("user[out_of_office_on]").isEmpty()) {
                u.json.remove("out_of_office_on");
                u.json.remove("back_in_office_on");
            } else if (r.p("user[out_of_office_on]") != null) {
                u.json.put("out_of_office_on", r.p("user[out_of_office_on]"));
                u.json.put("back_in_office_on", r.p("user[back_in_office_on]"));
            }
            // Each of the four preference flags that the request sends is written into the
            // preferences object of currentUser(u).
            JSONObject prefs = s.currentUser(u).getJSONObject("preferences");
            for (String k : new String[]{"mobile_notifications_enabled", "push_notification_on_group_chat_message",
                    "push_notifications_enabled_for_group_chat", "push_notification_on_chat_mention"})
                if (r.p("user[preferences][" + k + "]") != null) prefs.put(k, r.flag("user[preferences][" + k + "]"));
            // An uploaded photo is stored as an attachment, and its id is kept under photo.
            if (r.files.containsKey("user[profile_photo][data]"))
                u.json.put("photo", store(s, r.fileNames.get("user[profile_photo][data]"), r.files.get("user[profile_photo][data]")).id);
            return new JSONObject().put("user", s.currentUser(u));
        });
        srv.route("GET", "/api/users/(\\d+)/messages", r -> {
            User me = s.users.get(r.userId);
            int author = r.id(1);
            // content_filter=photo keeps only messages with at least one image attachment (see
            // hasImage); chat messages are left out.
            boolean photos = "photo".equals(r.p("content_filter"));
            return page(s, "messages", s.newestFirst(m -> !m.chat && m.userId == author && s.canSee(m, me)
                    && (!photos || hasImage(s, m))), r, 10, me);
        });
        srv.route("GET", "/api/users/(\\d+)/attachments", r -> {
            JSONArray a = new JSONArray();
            int page = Math.max(1, r.p("page") == null ? 1 : Integer.parseInt(r.p("page")));
            // Paging counts attachments, not messages: n counts each stored attachment of the
            // author's messages, newest message first. The first (page - 1) * per are skipped and
            // at most per are kept; page 2 at 10 per page skips ten and returns the next ten. Ids
            // with no stored attachment are not counted, because n++ runs only after containsKey.
            int per = r.p("per_page") == null ? 10 : Integer.parseInt(r.p("per_page")), n = 0;
            for (Message m : s.newestFirst(m -> m.userId == r.id(1)))
                for (int id : m.attachments)
                    if (s.attachments.containsKey(id) && n++ >= (page - 1) * per && a.length() < per) a.put(s.attachment(s.attachments.get(id)));
            return new JSONObject().put("attachments", a);
        });
        srv.route("POST", "/api/users/(\\d+)/followers", r -> {
            if (!s.users.containsKey(r.id(1))) return null;
            // The caller follows the user in the path; the reply shows that user as the caller now
            // sees them.
            s.users.get(r.userId).following.add(r.id(1));
            return new JSONObject().put("user", s.user(s.users.get(r.id(1)), s.users.get(r.userId)));
        });
        srv.route("DELETE", "/api/users/(\\d+)/followers/(\\d+)", r -> {
            // The path names the followed user and then the follower; only the follower may undo
            // the follow.
            User follower = s.users.get(r.id(2));
            if (follower == null || follower.id != r.userId) return CommunityServer.error(403, "forbidden");
            follower.following.remove(r.id(1));
            return ok();
        });

        // ---------------------------------------------------------- groups and memberships
        srv.route("GET", "/api/groups/search", r -> {
            User me = s.users.get(r.userId);
            JSONArray a = new JSONArray();
            String q = r.p("q") == null ? "" : r.p("q").toLowerCase();
            for (Group g : s.groups.values())
                if (g.json.optString("name").toLowerCase().contains(q)) a.put(s.group(g, me));
            return new JSONObject().put("groups", a);
        });
        srv.route("GET", "/api/groups", r -> {
            User me = s.users.get(r.userId);
            boolean requestable = r.flag("can_request_membership_only");
            String q = r.p("q") == null ? "" : r.p("q").toLowerCase();
            JSONArray a = new JSONArray();
            for (Group g : s.groups.values()) {
                JSONObject j = s.group(g, me);
                // can_join and can_request_membership come from the group as rendered for the
                // caller. By default only joinable groups are listed; can_request_membership_only
                // also admits groups the caller may ask to join.
                boolean fits = requestable ? j.getBoolean("can_request_membership") || j.getBoolean("can_join") : j.getBoolean("can_join");
                if (fits && g.json.optString("name").toLowerCase().contains(q)) a.put(j);
            }
            return new JSONObject().put("groups", a);
        });
        srv.route("POST", "/api/groups", r -> {
            User me = s.users.get(r.userId);
            // A one-to-one chat group with the same pair of users is returned as it is, instead of
            // creating a second one.
            if (r.flag("group[one_to_one_chat_group]")) {
                int other = Integer.parseInt(r.p("group[member_ids][]"));
                for (Group g : s.groups.values())
                    if (g.json.optBoolean("one_to_one_chat_group") && g.members.contains(me.id) && g.members.contains(other))
                        return new JSONObject().put("group", s.group(g, me));
            }
            String name = r.p("group[name]");
            // A one-to-one group without a name is named after both people, the caller first, e.g.
            // Ann, Bob.
            if (name == null && r.flag("group[one_to_one_chat_group]")) name = me.json.optString("name") + ", " + s.users.get(Integer.parseInt(r.p("group[member_ids][]"))).json.optString("name");
            // Names must be unique regardless of case; a clash gives 422 group_exists.
            for (Group g : s.groups.values())
                if (g.json.optString("name").equalsIgnoreCase(name)) return CommunityServer.error(422, "group_exists");
            // groupname replaces each run of non-word characters with a dash, so Sales & Ops gives
            // sales-ops. permission is private when group[private] is set, else permission_mode,
            // else public. chat and post are on unless sent as false, and each group gets a fresh
            // chat stream id and a fresh post stream id.
            JSONObject j = new JSONObject().put("id", s.newId()).put("name", name).put("groupname", name.toLowerCase().replaceAll("\\W+", "-"))
                    .put("permission", r.flag("group[private]") ? "private" : r.p("group[permission_mode]") == null ? "public" : r.p("group[permission_mode]"))
                    .put("chat", !"false".equals(r.p("group[chat]"))).put("post", !"false".equals(r.p("group[post]")))
                    .put("one_to_one_chat_group", r.flag("group[one_to_one_chat_group]"))
                    .put("chat_stream_id", s.newId()).put("post_stream_id", s.newId());
            Group g = new Group(j);
            // The creator is a member and an admin; the listed members are added after.
            g.members.add(me.id);
            g.admins.add(me.id);
            for (String id : r.all("group[member_ids][]")) g.members.add(Integer.valueOf(id));
            // Both members of a one-to-one chat group administer it.
            if (r.flag("group[one_to_one_chat_group]")) g.admins.addAll(g.members);
            s.groups.put(g.id, g);
            return new JSONObject().put("group", s.group(g, me));
        });
        srv.route("GET", "/api/groups/(\\d+)", r -> {
            Group g = s.groups.get(r.id(1));
            return g == null ? null : new JSONObject().put("group", s.group(g, s.users.get(r.userId)));
        });
        srv.route("PUT", "/api/groups/(\\d+)", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // Only the group's admins may change it.
            if (!g.admins.contains(r.userId)) return CommunityServer.error(403, "forbidden");
            if (r.files.containsKey("group[profile_photo][data]")) {
                g.json.put("photo", store(s, r.fileNames.get("group[profile_photo][data]"), r.files.get("group[profile_photo][data]")).id);
            } else if (r.body.length > 0) {
                JSONObject in = r.json().getJSONObject("group");
                String name = in.optString("name", g.json.optString("name"));
                for (Group o : s.groups.values())
                    if (o != g && o.json.optString("name").equalsIgnoreCase(name)) return CommunityServer.error(422, "group_exists");
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    g.json.put(k, in.get(k));
                }
                if (in.has("permission_mode")) g.json.put("permission", in.getString("permission_mode"));
            }
            return new JSONObject().put("group", s.group(g, s.users.get(r.userId)));
        });
        srv.route("POST", "/api/groups/(\\d+)/join", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // A private group gives 403; any other group adds the caller as a member.
            if ("private".equals(g.json.optString("permission"))) return CommunityServer.error(403, "forbidden");
            g.members.add(r.userId);
            return new JSONObject().put("group", s.group(g, s.users.get(r.userId)));
        });
        srv.route("DELETE", "/api/groups/(\\d+)/leave", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // Leaving also drops the caller's admin role.
            g.members.remove(r.userId);
            g.admins.remove(r.userId);
            return ok();
        });
        srv.route("POST", "/api/groups/(\\d+)/membership_requests", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // Records the caller's request to join; the reply is the group as the caller now sees
            // it.
            g.requests.add(r.userId);
            return new JSONObject().put("group", s.group(g, s.users.get(r.userId)));
        });
        srv.route("DELETE", "/api/groups/(\\d+)/membership_request", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            g.requests.remove(r.userId);
            return ok();
        });
        srv.route("GET", "/api/groups/(\\d+)/members", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // role=admin lists only the admins, otherwise every member, copied so that sorting
            // leaves the group untouched. For separate_roles, Boolean.compare puts false before
            // true, so admins come first and the stable sort keeps the order within each part.
            List<Integer> ids = new ArrayList<>("admin".equals(r.p("role")) ? g.admins : g.members);
            // separate_roles: the admins first, then the other members (the app heads each part).
            if (r.flag("separate_roles")) ids.sort((a, b) -> Boolean.compare(!g.admins.contains(a), !g.admins.contains(b)));
            // Without per_page the whole list is one page. Both ends of the slice are cut at the
            // list's size, so a page past the end is empty; 5 members at 2 per page, page 3, give
            // the fifth alone.
            int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
            int per = r.p("per_page") == null ? ids.size() : Integer.parseInt(r.p("per_page"));
            return users(s, ids.subList(Math.min(ids.size(), (page - 1) * per), Math.min(ids.size(), page * per)), s.users.get(r.userId));
        });
        srv.route("POST", "/api/groups/(\\d+)/memberships/add_members.json", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            JSONArray in = r.json().getJSONArray("group_memberships");
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                int uid = in.getJSONObject(i).getInt("user_id");
                // A user is added only when known and when add reports a change; otherwise the
                // entry's id is null, e.g. for someone already a member.
                boolean added = s.users.containsKey(uid) && g.members.add(uid);
                out.put(new JSONObject().put("id", added ? (Object) s.newId() : JSONObject.NULL).put("user_id", uid)
                        .put("role", "Member").put("role_key", "member"));
            }
            return new JSONObject().put("group_memberships", out);
        });
        srv.route("PUT", "/api/groups/(\\d+)/memberships", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            if (!g.admins.contains(r.userId)) return CommunityServer.error(403, "forbidden");
            int uid = Integer.parseInt(r.p("group_membership[user_id]"));
            // Only admins may change roles. Role admin grants the admin role, and any other role
            // removes it.
            if ("admin".equals(r.p("group_membership[role]"))) g.admins.add(uid);
            else g.admins.remove(uid);
            return new JSONObject().put("group_membership", new JSONObject().put("user_id", String.valueOf(uid))
                    .put("role_key", r.p("group_membership[role]")));
        });
        srv.route("DELETE", "/api/groups/(\\d+)/memberships", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            if (!g.admins.contains(r.userId)) return CommunityServer.error(403, "forbidden");
            int uid = Integer.parseInt(r.p("group_membership[user_id]"));
            // Admins only; removing a member also removes their admin role.
            g.members.remove(uid);
            g.admins.remove(uid);
            return ok();
        });
        srv.route("GET", "/api/groups/(\\d+)/messages", r -> {
            User me = s.users.get(r.userId);
            int gid = r.id(1);
            // groupId is checked for null before it is unboxed for the comparison; chat messages
            // are left out.
            return page(s, "messages", s.newestFirst(m -> !m.chat && m.groupId != null && m.groupId == gid && s.canSee(m, me)), r, 10, me);
        });
        srv.route("POST", "/api/groups/(\\d+)/pin", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // Pins are kept per user, so pinning affects only the caller's view.
            g.pinnedBy.add(r.userId);
            return ok();
        });
        srv.route("DELETE", "/api/groups/(\\d+)/pin", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            g.pinnedBy.remove(r.userId);
            return ok();
        });
        srv.route("GET", "/api/group_memberships", r -> {
            User me = s.users.get(r.userId);
            JSONArray a = new JSONArray();
            for (Group g : s.groups.values()) if (g.members.contains(me.id)) a.put(new JSONObject().put("group", s.group(g, me)));
            return new JSONObject().put("group_memberships", a);
        });
        srv.route("GET", "/api/memberships/sections.json", r -> {
            User me = s.users.get(r.userId);
            JSONArray pub = new JSONArray(), priv = new JSONArray(), one = new JSONArray();
            for (Group g : s.groups.values()) {
                // Groups the caller is not in, or has hidden, are skipped. Each other group goes
                // to one_to_one if it is a one-to-one chat group, else to private or public by its
                // permission.
                if (!g.members.contains(me.id) || g.hiddenFor.contains(me.id)) continue;
                (g.json.optBoolean("one_to_one_chat_group") ? one : "private".equals(g.json.optString("permission")) ? priv : pub)
                        .put(s.membership(g, me));
            }
            // The caller's visible conversations join the one_to_one section after the groups.
            for (Conversation c : s.conversations.values())
                if (c.members.contains(me.id) && !c.hiddenFor.contains(me.id)) one.put(s.membership(c, me));
            return new JSONObject().put("sections", new JSONArray()
                    .put(new JSONObject().put("section", "public").put("memberships", pub))
                    .put(new JSONObject().put("section", "private").put("memberships", priv))
                    .put(new JSONObject().put("section", "one_to_one").put("memberships", one)));
        });

        // ---------------------------------------------------------- group chat
        srv.route("GET", "/api/groups/(\\d+)/chat_messages", r -> {
            User me = s.users.get(r.userId);
            int gid = r.id(1);
            // The group's chat messages, newest first and 20 per page, so page 1 holds the latest
            // ones.
            JSONObject p = page(s, "chat_messages", s.newestFirst(m -> m.chat && m.groupId == gid), r, 20, me);
            // A page holds the newest messages not yet seen, oldest first, as the chat shows them.
            JSONArray newest = p.getJSONArray("chat_messages"), oldestFirst = new JSONArray();
            for (int i = newest.length() - 1; i >= 0; i--) oldestFirst.put(newest.get(i));
            return p.put("chat_messages", oldestFirst);
        });
        srv.route("POST", "/api/groups/(\\d+)/chat_messages", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // A chat message is stored in s.messages like a post, but marked chat so post listings
            // skip it; unlike newMessage, the sender is not made a subscriber.
            Message m = new Message();
            m.chat = true;
            m.id = s.newId();
            m.userId = r.userId;
            m.groupId = g.id;
            m.body = r.p("chat_message[body]") == null ? "" : r.p("chat_message[body]");
            m.attachments.addAll(attachmentIds(s, r, "chat_message[attachment_ids][]"));
            s.messages.put(m.id, m);
            JSONObject out = s.message(m, s.users.get(r.userId));
            // The reply is rendered for the sender, the published copy with a null viewer.
            s.publish(m, new JSONObject().put("messages", new JSONArray().put(s.message(m, null))));
            return new JSONObject().put("chat_message", out);
        });
        srv.route("PUT", "/api/groups/(\\d+)/chat_messages", r -> {
            Group g = s.groups.get(r.id(1));
            if (g == null) return null;
            // last_viewed_at is stored per user as a number; a non-numeric value throws
            // NumberFormatException.
            if (r.p("last_viewed_at") != null) g.chatsViewedAt.put(r.userId, Long.parseLong(r.p("last_viewed_at")));
            return ok();
        });

        // ---------------------------------------------------------- conversations
        srv.route("GET", "/api/conversations", r -> {
            User me = s.users.get(r.userId);
            List<Conversation> mine = new ArrayList<>();
            // Inserting at the front lists the caller's visible conversations in the reverse of
            // the map's iteration order.
            for (Conversation c : s.conversations.values()) if (c.members.contains(me.id) && !c.hiddenFor.contains(me.id)) mine.add(0, c);
            int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
            int per = r.p("per_page") == null ? 20 : Integer.parseInt(r.p("per_page"));
            JSONArray a = new JSONArray();
            // 20 per page by default; page is not clamped here as it is in page().
            for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) a.put(s.conversation(mine.get(i), me));
            return new JSONObject().put("conversations", a);
        });
        srv.route("GET", "/api/conversations/(\\d+)", r -> {
            Conversation c = s.conversations.get(r.id(1));
            return c == null ? null : new JSONObject().put("conversation", s.conversation(c, s.users.get(r.userId)));
        });
        srv.route("POST", "/api/conversations", r -> {
            User me = s.users.get(r.userId);
            // Members may arrive under either spelling of the field, with or without [].
            List<String> emails = new ArrayList<>(r.all("conversation[members_emails]"));
            emails.addAll(r.all("conversation[members_emails][]"));
            List<Integer> members = membersByEmail(s, me, emails);
            // The caller plus at least one other known user are required; otherwise 422.
            if (members.size() < 2) return CommunityServer.error(422, "members_required");
            // Without a first remark, an existing conversation with exactly these members is
            // reused; sending text or files starts a new one.
            Conversation c = r.p("remark[text]") == null && r.files.isEmpty() ? conversationFor(s, members) : null;
            if (c == null) {
                c = new Conversation();
                c.id = s.newId();
                StringBuilder name = new StringBuilder();
                // A new conversation is named after its members in order, caller first, e.g. Ann,
                // Bob, Cy, and it is direct when it has exactly two members.
                for (int id : members) name.append(name.length() == 0 ? "" : ", ").append(s.users.get(id).json.optString("name"));
                c.name = name.toString();
                c.members.addAll(members);
                c.direct = members.size() == 2;
                s.conversations.put(c.id, c);
            }
            // Starting or reusing a conversation unhides it for the caller.
            c.hiddenFor.remove(me.id);
            if (r.p("remark[text]") != null || !r.files.isEmpty()) remark(s, c, me, r);
            return new JSONObject().put("conversation", s.conversation(c, me));
        });
        srv.route("PUT", "/api/conversations/(\\d+)", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            // The name changes only when conversation[name] is sent.
            if (r.p("conversation[name]") != null) c.name = r.p("conversation[name]");
            return new JSONObject().put("conversation", s.conversation(c, s.users.get(r.userId)));
        });
        srv.route("POST", "/api/conversations/(\\d+)/remarks", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            User me = s.users.get(r.userId);
            return new JSONObject().put("activity", s.activity(remark(s, c, me, r), me));
        });
        srv.route("GET", "/api/conversations/(\\d+)/activities", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            User me = s.users.get(r.userId);
            int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
            // Activities are stored oldest first; the copy is reversed, so page 1 holds the 20
            // newest.
            List<Activity> acts = new ArrayList<>(c.activities);
            java.util.Collections.reverse(acts);
            JSONArray a = new JSONArray();
            for (int i = (page - 1) * 20; i < Math.min(acts.size(), page * 20); i++) a.put(s.activity(acts.get(i), me));
            return new JSONObject().put("activities", a);
        });
        srv.route("POST", "/api/conversations/(\\d+)/acknowledge", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            // Marks the conversation read by the caller until the next remark, which resets
            // readBy.
            c.readBy.add(r.userId);
            return ok();
        });
        srv.route("PUT", "/api/conversations/(\\d+)/hide", r -> {
            Conversation c = s.conversations.get(r.id(1));
            // The dashboard hides a one-to-one chat group under this path too.
            Group g = s.groups.get(r.id(1));
            // An id that is neither a conversation nor a one-to-one chat group gives null; when
            // both exist under the id, the conversation is the one hidden.
            if (c == null && (g == null || !g.json.optBoolean("one_to_one_chat_group"))) return null;
            (c != null ? c.hiddenFor : g.hiddenFor).add(r.userId);
            return ok();
        });
        srv.route("POST", "/api/conversations/(\\d+)/members", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            User me = s.users.get(r.userId);
            // membersByEmail also returns the caller, so the caller's id is added along with the
            // known addressees.
            c.members.addAll(membersByEmail(s, me, r.all("members_emails")));
            return new JSONObject().put("conversation", s.conversation(c, me));
        });
        srv.route("DELETE", "/api/conversations/(\\d+)/members/me", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            // Leaving removes only the caller's id; the conversation itself stays.
            c.members.remove(r.userId);
            return ok();
        });
        srv.route("POST", "/api/conversations/(\\d+)/pin", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            // Pins are kept per user, as with groups.
            c.pinnedBy.add(r.userId);
            return ok();
        });
        srv.route("DELETE", "/api/conversations/(\\d+)/pin", r -> {
            Conversation c = s.conversations.get(r.id(1));
            if (c == null) return null;
            c.pinnedBy.remove(r.userId);
            return ok();
        });

        // ---------------------------------------------------------- search suggestions
        srv.route("GET", "/api/search/suggestions", r -> {
            User me = s.users.get(r.userId);
            List<String> types = new ArrayList<>(r.all("types[]"));
            String q = r.p("q") == null ? "" : r.p("q").toLowerCase();
            JSONArray results = new JSONArray();
            // With no types[], only people are suggested; Group and Topic results appear only when
            // asked for.
            if (types.isEmpty() || types.contains("User")) {
                // A Group context with a known id puts that group's members first, under their own
                // heading.
                Group context = "Group".equals(r.p("context_type")) ? s.groups.get(optInt(r.p("context_id"))) : null;
                JSONArray followed = new JSONArray(), others = new JSONArray(), inGroup = new JSONArray();
                for (User u : s.users.values()) {
                    // The caller is never suggested. Every other match lands in exactly one
                    // bucket: group member first, then followed, then everyone else.
                    if (u.id == me.id || !matches(u, q)) continue;
                    JSONObject e = s.user(u, me).put("type", "User");
                    if (context != null && context.members.contains(u.id)) inGroup.put(e);
                    else if (me.following.contains(u.id)) followed.put(e);
                    else others.put(e);
                }
                if (context != null) results.put(new JSONObject().put("heading", "Group Members").put("entries", inGroup));
                results.put(new JSONObject().put("heading", "People you follow").put("entries", followed));
                results.put(new JSONObject().put("heading", "Entire company").put("entries", others));
            }
            if (types.contains("Group")) {
                JSONArray entries = new JSONArray();
                for (Group g : s.groups.values())
                    if (g.json.optString("name").toLowerCase().contains(q)) entries.put(s.group(g, me).put("type", "Group"));
                results.put(new JSONObject().put("heading", "Groups").put("entries", entries));
            }
            if (types.contains("Topic")) {
                JSONArray entries = new JSONArray();
                List<String> seen = new ArrayList<>();
                for (Message m : s.messages.values())
                    for (String w : m.body.split("\\s+"))
                        if (w.startsWith("#") && w.substring(1).toLowerCase().startsWith(q.replace("#", "")) && !seen.contains(w)) {
                            seen.add(w);
                            entries.put(new JSONObject().put("type", "Tag").put("name", w.substring(1)));
                        }
                results.put(new JSONObject().put("heading", "Topics").put("entries", entries));
            }
            return new JSONObject().put("results", results);
        });
    }

    static boolean hasImage(Store s, Message m) {
        // True on the first attachment whose stored content type starts with image/; ids with no
        // stored attachment are skipped.
        for (int id : m.attachments) {
            Attachment a = s.attachments.get(id);
            if (a != null && a.contentType.startsWith("image/")) return true;
        }
        return false;
    }

    static Activity remark(Store s, Conversation c, User me, Req r) {
        // Appends a remark by me, with empty text when none is sent, and resets readBy to the
        // author alone, so only the author counts as having read it until others acknowledge.
        Activity a = new Activity();
        a.id = s.newId();
        a.userId = me.id;
        a.text = r.p("remark[text]") == null ? "" : r.p("remark[text]");
        a.attachments = attachmentIds(s, r, "remark[attachment_ids][]");
        c.activities.add(a);
        c.readBy.clear();
        c.readBy.add(me.id);
        return a;
    }
}
