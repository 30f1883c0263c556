/*
 * Declares the navigation calls an implementation supplies: starting activities with or without a
 * Bundle of extras, opening a Uri or URL string, optionally in a browser, and opening a group,
 * topic or user by id.
 */
package com.vmware.socialcast.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public interface NavigationHelper {
    void showActivity(Activity context);
    void showActivityWithExtras(Activity context, Bundle extras);

    void openUri(Context context, Uri uri);
    void openUrl(Context context, String url);

    void openUrlWithOptions(Context context, String url, boolean openInBrowser);

    void openGroup(Context context, String groupId);
    void openTopic(Context context, String topicId);
    void openUser(Context context, String userId);
}
