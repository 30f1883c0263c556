/*
 * Carries a title and a list of Attachment members, together with the state passed to ViewMode;
 * both fields are public and hold the references given.
 */
package com.vmware.socialcast.ui.user.items;

import com.vmware.socialcast.model.Attachment;
import com.vmware.ixlerio.ui.state.ViewMode;

import java.util.List;

public class UserMembersItem extends ViewMode {

    public String title;
    public List<Attachment> members;

    public UserMembersItem(String title, List<Attachment> members, int state) {
        super(state);
        this.title = title;
        this.members = members;
    }
}
