package com.vmware.socialcast.util;

import android.net.Uri;

import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;

import java.util.List;

/**
 * Reads the community's links: /users/{id}-{slug}, /groups/{id}-{slug}, /messages/{id},
 * /messages/{id}/comments/{commentId}, /comments/{id}, /conversations/{id} and /topics/{tag}.
 * Each extractor gives "" when the link is not of its kind.
 */
public class StringUtils {

    private static final String USERS = "users";
    private static final String GROUPS = "groups";
    private static final String MESSAGES = "messages";
    private static final String COMMENTS = "comments";
    private static final String CONVERSATIONS = "conversations";
    private static final String TOPICS = "topics";

    /**
     * The id in front of a slug: "12-jane-doe" gives "12". Null gives "".
     */
    public static String normalizeId(String rawId) {
        if (rawId == null) {
            return "";
        }
        String id = rawId.trim();
        int dash = id.indexOf('-');
        return dash > 0 ? id.substring(0, dash) : id;
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || uri.toString().length() == 0;
    }

    /**
     * True when the uri holds nothing to open: no uri, or no path beyond "/".
     */
    public static boolean isEmptyUri(Uri uri) {
        return isEmpty(uri) || uri.getPath() == null || uri.getPath().replace("/", "").length() == 0;
    }

    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * A link into this community: a path of its own, or a link on the community's host. Before the
     * community is known, any web link to one of the community's kinds of page.
     */
    public static boolean isInternalLink(String link) {
        if (link == null || link.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(link);
        if (uri.getHost() == null) {
            return link.startsWith("/");
        }
        String domain = getCommunityHost();
        if (domain != null) {
            return domain.equalsIgnoreCase(uri.getHost());
        }
        return isWebUrl(link) && firstSegmentOf(uri.getPath()) != null;
    }

    /**
     * A community link (one of the community's kinds of page) on another host than this
     * community's.
     */
    public static boolean isCrossCommunityUri(Uri uri) {
        if (uri == null || uri.getHost() == null || firstSegmentOf(uri.getPath()) == null) {
            return false;
        }
        String domain = getCommunityHost();
        return domain != null && domain.length() > 0 && !domain.equalsIgnoreCase(uri.getHost());
    }

    public static boolean isMessagePath(String path) {
        return MESSAGES.equals(firstSegmentOf(path)) && segmentAfter(path, MESSAGES).length() > 0;
    }

    public static boolean isItemPath(String path) {
        return segmentAfter(path, COMMENTS).length() > 0;
    }

    public static boolean isGroupPath(String path) {
        return GROUPS.equals(firstSegmentOf(path)) && segmentAfter(path, GROUPS).length() > 0;
    }

    public static boolean isConversationPath(String path) {
        return CONVERSATIONS.equals(firstSegmentOf(path)) && segmentAfter(path, CONVERSATIONS).length() > 0;
    }

    public static Boolean isHashtagPath(String path) {
        return Boolean.valueOf(TOPICS.equals(firstSegmentOf(path)) && segmentAfter(path, TOPICS).length() > 0);
    }

    public static String getMessageId(String path) {
        return normalizeId(segmentAfter(path, MESSAGES));
    }

    /**
     * The message a comment link belongs to: /messages/{id}/comments/{c} gives id, a bare
     * /comments/{c} gives c.
     */
    public static String getItemId(String path) {
        String messageId = segmentAfter(path, MESSAGES);
        if (messageId.length() > 0) {
            return normalizeId(messageId);
        }
        return normalizeId(segmentAfter(path, COMMENTS));
    }

    public static String getGroupId(String path) {
        return normalizeId(segmentAfter(path, GROUPS));
    }

    public static String getConversationId(String path) {
        return normalizeId(segmentAfter(path, CONVERSATIONS));
    }

    public static String extractUserId(String link) {
        return normalizeId(segmentAfter(pathOf(link), USERS));
    }

    public static String extractGroupId(String link) {
        return normalizeId(segmentAfter(pathOf(link), GROUPS));
    }

    public static String extractMessageId(String link) {
        return normalizeId(segmentAfter(pathOf(link), MESSAGES));
    }

    /**
     * The id of a comment link that names no message: /comments/{id}.
     */
    public static String extractSecondaryMessageId(String link) {
        return normalizeId(segmentAfter(pathOf(link), COMMENTS));
    }

    /**
     * The tag of a /topics/{tag} link, decoded.
     */
    public static String extractHashtag(String link) {
        return segmentAfter(pathOf(link), TOPICS);
    }

    /**
     * The tag of a topic link as a search query: "#" and the tag.
     */
    public static String extractHashtagQuery(String link) {
        String tag = extractHashtag(link);
        return tag.length() > 0 ? "#" + tag : "";
    }

    private static String getCommunityHost() {
        User2 user = CacheManager.getInstance().getCurrentUser();
        return user == null ? null : user.getDomain();
    }

    private static String pathOf(String link) {
        if (link == null) {
            return "";
        }
        String path = Uri.parse(link).getEncodedPath();
        return path == null ? "" : path;
    }

    private static String firstSegmentOf(String path) {
        if (path == null) {
            return null;
        }
        List<String> segments = Uri.parse(path).getPathSegments();
        for (String segment : segments) {
            if (USERS.equals(segment) || GROUPS.equals(segment) || MESSAGES.equals(segment)
                    || COMMENTS.equals(segment) || CONVERSATIONS.equals(segment) || TOPICS.equals(segment)) {
                return segment;
            }
        }
        return null;
    }

    /**
     * The path segment after the given one, decoded; "" when there is none.
     */
    private static String segmentAfter(String path, String segment) {
        if (path == null) {
            return "";
        }
        List<String> segments = Uri.parse(path).getPathSegments();
        int index = segments.indexOf(segment);
        if (index < 0 || index + 1 >= segments.size()) {
            return "";
        }
        return segments.get(index + 1);
    }
}
