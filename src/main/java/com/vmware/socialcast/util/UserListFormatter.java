package com.vmware.socialcast.util;

import com.vmware.socialcast.model.User;

import java.util.List;

/**
 * The users' names joined with ", ", for a line that names who asked.
 */
public class UserListFormatter {

    public static String formatNames(List<User> users) {
        StringBuilder builder = new StringBuilder();
        for (User user : users) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(user.getName());
        }
        return builder.toString();
    }
}
