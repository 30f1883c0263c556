package com.vmware.socialcast.util;

import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;

import java.util.List;

/**
 * A name made from people: the cached users' names, in the given order, joined with ", ".
 * Ids that are not cached are left out.
 */
public class NameFormatter {

    public static String format(List<String> userIds) {
        StringBuilder builder = new StringBuilder();
        if (userIds == null) {
            return "";
        }
        for (String userId : userIds) {
            User2 user = CacheManager.getInstance().getUsersById().get(userId);
            if (user == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(user.getName());
        }
        return builder.toString();
    }
}
