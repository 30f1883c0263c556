/*
 * ViewMode subclass carrying a user and text; the mode int goes straight to the ViewMode
 * constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.User;
import com.vmware.ixlerio.ui.state.ViewMode;

public class GroupMessageItem extends ViewMode {
    public User user;
    public String text;

    public GroupMessageItem(User user, String text, int mode) {
        super(mode);
        this.user = user;
        this.text = text;
    }
}
