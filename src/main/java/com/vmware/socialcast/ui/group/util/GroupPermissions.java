/*
 * Static membership and state checks on Message objects, mostly comparing the cached current
 * user's id with the entries of a message's tag list.
 */
package com.vmware.socialcast.ui.group.util;

import android.text.TextUtils;

import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.session.CacheManager;

import java.util.List;

public class GroupPermissions {

    /**
     * True only when the tag list has exactly one entry and it equals the current user's id: tags
     * ["7"] with current user "7" give true, ["7","8"] give false. Expects a cached current user
     * and a non-null tag list.
     */
    public static boolean isOnlyMemberCurrentUser(Message message) {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        List<String> tags = message.getTags();
        boolean containsCurrent = false;
        for (String tag : tags) {
            if (tag.equals(currentUser.getId())) {
                containsCurrent = true;
                break;
            }
        }
        return (containsCurrent && tags.size() == 1);
    }

    /**
     * Compares by id only, so two User objects with the same id match; the user, its id and the
     * cached current user must be non-null.
     */
    public static boolean isCurrentUser(User user) {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        return user.getId().equals(currentUser.getId());
    }

    public static boolean isCurrentUserId(String userId) {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        return userId.equals(currentUser.getId());
    }

    public static boolean containsUserId(Message message, String userId) {
        List<String> tags = message.getTags();
        if (tags.size() == 0) {
            return false;
        }
        for (String tag : tags) {
            if (tag.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A preview holding the literal text "null", in any letter case, counts the same as a missing
     * one.
     */
    public static boolean hasName(Message message) {
        return !TextUtils.isEmpty(message.getPreview()) && !"null".equalsIgnoreCase(message.getPreview());
    }

    /**
     * A null message is reported as not archived.
     */
    public static boolean isArchived(Message message) {
        if (message != null && Group2.GroupState.ARCHIVED.equals(message.getVisibility())) {
            return true;
        }
        return false;
    }

    public static boolean isCurrentUserMember(Message message) {
        User currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && message != null) {
            // A pinned message counts as membership before the tags are read, so this can be true
            // while containsUserId for the current user is false; a null current user or message
            // gives false.
            if (message.isPinned()) {
                return true;
            }
            List<String> tags = message.getTags();
            if (tags.size() == 0) {
                return false;
            }
            for (String tag : tags) {
                if (tag.equals(currentUser.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

}
