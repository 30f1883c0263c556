package com.vmware.socialcast.ui.user.items;

import com.vmware.ixlerio.ui.state.ViewMode;

/**
 * Carries the user JSON that the out-of-office update answers, together with the state passed to
 * ViewMode.
 */
public class UserIdItem extends ViewMode {
	private String userJson;

    public UserIdItem(String userJson, int state) {
        super(state);
    	this.userJson = userJson;
    }

	public String getUserJson() {
		return userJson;
	}

}
