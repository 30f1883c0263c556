/*
 * Carries a group name, together with the state that it passes to ViewMode.
 */
package com.vmware.socialcast.ui.user.items;

import com.vmware.ixlerio.ui.state.ViewMode;

public class UserNameItem extends ViewMode {
	private String groupName;

    public UserNameItem(String groupName, int state) {
        super(state);
        this.groupName = groupName;
    }

}
