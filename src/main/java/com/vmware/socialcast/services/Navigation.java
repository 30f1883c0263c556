package com.vmware.socialcast.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * The screens that can be opened from anywhere by id or link.
 */
public interface Navigation {
    void openConversation(Context context, String conversationId);

    void openMessageDetail(Context context, String messageId, boolean isOpenedViaNotification);

    void openGroup(Context context, String groupId);

    void openHashtagSearch(Context context, String query);

    void openMain(Activity activity, Bundle extras);

    void openConversationList(Activity activity);

    void openLink(Context context, Uri uri);

    void openUserProfile(Context context, String userId);
}
