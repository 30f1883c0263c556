/*
 * Answers questions about the current user and community from default shared preferences and the
 * CacheManager cache. Each check returns a fixed answer when nothing is stored.
 */
package com.vmware.socialcast.ui.utils;

import android.preference.PreferenceManager;

import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.session.CacheManager;

public class UserStatus {

    public static boolean isSocialChatActive() {
        // Defaults to true when the preference has never been written.
        return PreferenceManager.getDefaultSharedPreferences(SocialcastApplication.b()).getBoolean("isSocialChatActive",
                true);
    }

    public static boolean isExternalContributor() {
        User user = CacheManager.getInstance().getCurrentUser();
        // False when no user is cached or the cached user has no role.
        return (user != null && user.getRole() != null && User.Role.EXTERNAL_CONTRIBUTOR == user.getRole());
    }

    public static boolean isCurrentCommunityRestricted() {
        GroupFlags currentAccount = CacheManager.getInstance().getCurrentAccount();
        if (currentAccount == null) {
            return false;
        }
        // Reports the cached account's push-notifications flag; with no cached account the answer
        // is false.
        return currentAccount.isPushNotificationsEnabled();
    }

    public static boolean isCurrentCommunityOpen() {
        GroupFlags currentAccount = CacheManager.getInstance().getCurrentAccount();
        if (currentAccount == null) {
            return false;
        }

        // Reports the cached account's post-enabled flag, with false when no account is cached.
        return currentAccount.isPostEnabled();
    }
}
