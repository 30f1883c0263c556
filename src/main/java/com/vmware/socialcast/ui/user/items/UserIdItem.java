package com.vmware.socialcast.ui.user.items;

import com.vmware.ixlerio.ui.state.ViewMode;

/**
 * Carries a user id together with the state passed to ViewMode.
 */
public class UserIdItem extends ViewMode {
	private String userId;

    public UserIdItem(String userId, int state) {
        super(state);
    	this.userId = userId;
    }

	public String getUserId() {
		return userId;
	}

}
