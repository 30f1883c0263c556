/*
 * Carries unread flags and a count, and copies them to and from a Bundle or an Intent. Both sides
 * use the same four key names, so a save followed by a restore round-trips the values.
 */
package com.vmware.socialcast.model;

import android.content.Intent;
import android.os.Bundle;

public class UnreadCounts {
    public boolean hasUnreadActivity;
    public boolean hasUnreadChat;
    public boolean hasUnreadPost;
    public int unreadCount;

    public UnreadCounts(boolean hasUnreadActivity, boolean hasUnreadChat, boolean hasUnreadPost, int unreadCount) {
        this.hasUnreadActivity = hasUnreadActivity;
        this.hasUnreadChat = hasUnreadChat;
        this.hasUnreadPost = hasUnreadPost;
        this.unreadCount = unreadCount;
    }

    /**
     * Leaves all flags false and the count 0, ready for restoreFromBundle or readFromIntent.
     */
    public UnreadCounts() {}

    public void saveToBundle(Bundle dest) {
        dest.putBoolean("hasUnreadActivity", this.hasUnreadActivity);
        dest.putBoolean("hasUnreadChat", this.hasUnreadChat);
        dest.putBoolean("hasUnreadPost", this.hasUnreadPost);
        dest.putInt("unreadCount", this.unreadCount);
    }

    /**
     * Missing keys come back as false or 0 through the Bundle getters' defaults.
     */
    public void restoreFromBundle(Bundle source) {
        hasUnreadActivity = source.getBoolean("hasUnreadActivity");
        hasUnreadChat = source.getBoolean("hasUnreadChat");
        hasUnreadPost = source.getBoolean("hasUnreadPost");
        unreadCount = source.getInt("unreadCount");
    }

    public void putIntoIntent(Intent i) {
        i.putExtra("hasUnreadActivity", hasUnreadActivity);
        i.putExtra("hasUnreadChat", hasUnreadChat);
        i.putExtra("hasUnreadPost", hasUnreadPost);
        i.putExtra("unreadCount", unreadCount);
    }

    /**
     * Explicit defaults mean an intent without these extras gives no unread state and a count of
     * 0.
     */
    public void readFromIntent(Intent i) {
        hasUnreadActivity = i.getBooleanExtra("hasUnreadActivity", false);
        hasUnreadChat = i.getBooleanExtra("hasUnreadChat", false);
        hasUnreadPost = i.getBooleanExtra("hasUnreadPost", false);
        unreadCount = i.getIntExtra("unreadCount", 0);
    }
}
