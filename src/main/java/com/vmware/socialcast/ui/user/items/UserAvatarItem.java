package com.vmware.socialcast.ui.user.items;

import com.vmware.ixlerio.ui.state.ViewMode;

/**
 * Holds a user id and the user JSON that the avatar upload answers; only the JSON is exposed.
 */
public class UserAvatarItem extends ViewMode {
	private String userId;
    private String userJson;

    public UserAvatarItem(String userId, String userJson, int state) {
        super(state);
    	this.userId = userId;
        this.userJson = userJson;
    }

	public String getUserJson() {
		return userJson;
	}
}
