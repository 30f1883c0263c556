/*
 * Maps each text and span role to a colour resource and resolves it through one private helper
 * against the application context's resources and theme. Several roles share a resource: brand,
 * link and hashtag are all primary; highlight text and mentions are primary_dark; highlight and
 * unread-mention backgrounds are the same blue span colour; secondary and summary text are both
 * gray. Changing one resource therefore moves every role mapped to it.
 */
package com.vmware.socialcast.util;

import android.content.Context;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;

/**
 * The colours text and spans take, read from the app's colour resources.
 */
public class ThemeColors {

    /**
     * The colour is looked up on every call and never cached, with the app theme passed so
     * theme-dependent colour resources resolve against it.
     */
    private static int color(int id) {
        Context context = SocialcastApplication.getAppContext();
        return context.getResources().getColor(id, context.getTheme());
    }

    public static int getBrandColor() {
        return color(R.color.primary);
    }

    public static int getAccentColor() {
        return color(R.color.accent);
    }

    public static int getTextColor() {
        return color(R.color.common_text_color);
    }

    public static int getSecondaryTextColor() {
        return color(R.color.gray_color);
    }

    public static int getSummaryTextColor() {
        return color(R.color.gray_color);
    }

    public static int getHighlightColor() {
        return color(R.color.highlight_background_span_color_blue);
    }

    public static int getHighlightTextColor() {
        return color(R.color.primary_dark);
    }

    public static int getLinkColor() {
        return color(R.color.primary);
    }

    public static int getHashtagColor() {
        return color(R.color.primary);
    }

    public static int getMentionColor() {
        return color(R.color.primary_dark);
    }

    public static int getReadMentionBackground() {
        return color(R.color.header_background_color);
    }

    public static int getUnreadMentionBackground() {
        return color(R.color.highlight_background_span_color_blue);
    }
}
