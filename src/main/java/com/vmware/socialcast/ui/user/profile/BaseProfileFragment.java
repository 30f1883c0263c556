/*
 * Abstract base for the profile pager's pages: onCreateView looks up the selected user in
 * CacheManager by the id in its arguments and returns null, so each subclass must build its own
 * view.
 */
package com.vmware.socialcast.ui.user.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.session.CacheManager;

public abstract class BaseProfileFragment extends Fragment {

	protected String userId;
	protected User2 user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		String selectedUserId = getArguments().getString("UI_PARAMS_SELECTED_USER_ID");
		// Leaves user null when the cache has no entry for that id.
		user = (User2) CacheManager.getInstance().getUsersById().get(selectedUserId);
		return null;
	}

	public String getUserId() {
		return userId;
	}

}
