/*
 * One page of users with a page number and a cursor; the list passed in replaces the empty
 * default, even when it is null.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.User;

import java.util.ArrayList;
import java.util.List;

public class MessagePage {
    public List<User> users = new ArrayList<>();
    public int page;
    public String cursor;

    public MessagePage(List<User> users, int page, String cursor) {
        this.users = users;
        this.page = page;
        this.cursor = cursor;
    }
}
