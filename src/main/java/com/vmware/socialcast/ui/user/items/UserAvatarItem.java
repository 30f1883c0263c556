package com.vmware.socialcast.ui.user.items;

import com.vmware.ixlerio.ui.state.ViewMode;

/**
 * Holds a user name and avatar URL; only the URL is exposed.
 */
public class UserAvatarItem extends ViewMode {
	private String userName;
    private String avatarUrl;

    public UserAvatarItem(String userName, String avatarUrl, int state) {
        super(state);
    	this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
