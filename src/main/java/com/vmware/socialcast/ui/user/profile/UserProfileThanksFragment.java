/*
 * Shows a user's thanks badges in a grid. onCreateView registers on EventBus and calls loadThanks,
 * which hides the grid, shows a spinner and asks SessionManager for this user's thanks. The reply
 * comes back as a Quote on success or a Draft on failure, each carrying the user id in text. A
 * Quote re-reads the user from the cache and fills the grid, or shows the empty view when there
 * are no badges; a Draft just restores the grid and hides the spinner.
 */
package com.vmware.socialcast.ui.user.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Draft;
import com.vmware.ixlerio.entity.Quote;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.network.NetworkUtils;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.user.supportClasses.UserProfileEmptyStreamView;
import com.vmware.socialcast.ui.user.supportClasses.UserThanksAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserProfileThanksFragment extends BaseProfileFragment {

    private UserProfileEmptyStreamView emptyView;
    private ProgressBar loadingView;
    private UserThanksAdapter badgeAdapter;
    private  GridView thanksGrid;

    public UserProfileThanksFragment() {
        super();
        userId = "Thanks";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_user_profile_thanks, container, false);
        thanksGrid = (GridView) v.findViewById(R.id.userProfileThanksBadgeGridView);
        emptyView = (UserProfileEmptyStreamView) v.findViewById(R.id.userProfileThanksEmptyView);
        loadingView = (ProgressBar) v.findViewById(R.id.userProfileThanksBadgeLoadingView);
        EventBus.getDefault().register(this);
        loadThanks();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Offline nothing changes, so whatever the grid showed stays visible.
     */
    public void loadThanks() {
        if (NetworkUtils.isNetworkConnected()) {
            thanksGrid.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            SessionManager.getInstance().loadThanks(user.getId());
        }
    }

    /**
     * Replaces user with the cached copy before reading badges and builds a new adapter each time.
     * Visibility is set for the non-empty case first, then overridden when there are no badges;
     * INVISIBLE keeps the grid's layout space under the empty view.
     */
    private void handleThanksLoaded(Quote quote) {
        String id = quote.text;
        if (id.equals(user.getId())) {
            user = CacheManager.getInstance().getUsersById().get(id);
            List<Group> badges = new ArrayList<Group>();
            badges.addAll(user.getBadges());
            badgeAdapter = new UserThanksAdapter(getActivity(), badges);
            thanksGrid.setAdapter(badgeAdapter);
            thanksGrid.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (badges.size() == 0) {
                thanksGrid.setVisibility(View.INVISIBLE);
                emptyView.setStreamType(UserProfileEmptyStreamView.StreamType.ThanksStream);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the previous grid contents again instead of an error view.
     */
    private void showThanksError(Draft note) {
        String id = note.text;
        if (id != null && id.equals(user.getId())) {
            thanksGrid.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(Draft note) {
        // Checking user for null before comparing ids guards the handler; events for other users
        // or after detach are dropped.
        if (getActivity() == null || !isAdded() || user == null || note == null || !user.getId().equals(note.text)) {
            return;
        }
        showThanksError(note);
    }

    public void onEventMainThread(Quote note) {
        // Same guard as the Draft handler, so handleThanksLoaded only sees this user's id.
        if (getActivity() == null || !isAdded() || user == null || note == null || !user.getId().equals(note.text)) {
            return;
        }
        handleThanksLoaded(note);
    }
}
