/*
 * Starts the app's screens by building explicit intents with string-keyed extras and launching
 * them from the caller's context. Callers share one lazily created instance through the Navigation
 * interface. Opening a conversation may first ask the session layer to load it when the cache
 * lacks it. The main and conversation-list routes consult the application's dashboard controller.
 * Opening a link checks which installed activities can view the URI; when this app is among them,
 * the user gets a chooser of the other apps only.
 */
package com.vmware.socialcast.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlerio.MainActivity;
import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.api.ResultTask;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.dashboard.items.DashboardController;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.messenger.activities.ConversationListActivity;
import com.vmware.socialcast.ui.messenger.activities.MessengerActivity;
import com.vmware.socialcast.ui.search.activities.HashtagSearchActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Navigator implements Navigation {

    private static Navigation instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Navigation getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    protected Navigator() {
    }

    @Override
    public void openConversation(final Context context, final String conversationId) {
        // A cached conversation opens at once. Otherwise the messenger opens from the callback
        // handed to loadConversation, so it starts only when that task runs.
        boolean containsConversaion = CacheManager.getInstance().getConversationsById().containsKey(conversationId);
        if (containsConversaion) {
            openMessenger(context, conversationId);
        } else {
            SessionManager.getInstance().loadConversation(conversationId, new ResultTask() {
                @Override
                public void run() {
                    openMessenger(context, conversationId);
                }
            });
        }
    }

    private void openMessenger(Context context, String conversationId) {
        Intent singleConversation = new Intent(context, MessengerActivity.class);
        singleConversation.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversationId);
        context.startActivity(singleConversation);
    }

    @Override
    public void openMessageDetail(final Context context, final String messageId, final boolean isOpenedViaNotification) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
        // The flag is added only when true, so a receiver that reads it with a default of false
        // sees the same value either way.
        if(isOpenedViaNotification){
            intent.putExtra("UI_PARAMS_IS_FROM_NOTIFICATION", isOpenedViaNotification);
        }
        context.startActivity(intent);
    }

    @Override
    public void openGroup(final Context context, final String groupId) {
        Intent singleGroup = new Intent(context, GroupActivity.class);
        singleGroup.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
        context.startActivity(singleGroup);
    }

    @Override
    public void openHashtagSearch(Context context, String query) {
        Intent intent = new Intent(context, HashtagSearchActivity.class);
        intent.putExtra("UI_PARAMS_QUERY", query);
        context.startActivity(intent);
    }

    @Override
    public void openMain(final Activity activity, final Bundle extras) {
        Intent main = new Intent(activity, MainActivity.class);
        main.putExtras(extras);
        ((SocialcastApplication) activity.getApplication()).getDashboardManager().setSelectionPosition(-2L);
        activity.startActivity(main);
    }

    @Override
    public void openConversationList(final Activity activity) {
        DashboardController dashboardController = ((SocialcastApplication) activity.getApplication()).getDashboardManager();
        // While social chat is active, the dashboard controller opens the main activity instead of
        // the separate conversation list screen.
        if (dashboardController.getSocialChatActive()) {
            dashboardController.openMainActivity(activity);
        } else {
            Intent intent = new Intent(activity, ConversationListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void openLink(final Context context, Uri uri) {
        List<Intent> targetIntents = new ArrayList<Intent>();
        Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The standard browser extra carries this app's package name; it rides only on this
        // default intent, not on the per-app intents built below.
        defaultBrowserIntent.putExtra("com.android.browser.application_id", context.getPackageName());
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit startActivity can reach. An empty result makes the method do nothing.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(defaultBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!activities.isEmpty()) {
            boolean resolvedToIxlerio = false;
            // Each handler outside this app gets its own intent pinned to its package, while this
            // app's own entry only sets the flag. Example: handlers this app, browser A and
            // browser B give a true flag and intents for A and B.
            for (ResolveInfo currentInfo : activities) {
                String packageName = currentInfo.activityInfo.packageName;
                Intent targetIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (TextUtils.equals(packageName, context.getApplicationContext().getPackageName())) {
                    resolvedToIxlerio = true;
                } else {
                    targetIntent.setPackage(packageName);
                    targetIntents.add(targetIntent);
                }
            }

            if (resolvedToIxlerio) {
                if (targetIntents.size() > 0) {
                    Toast.makeText(context, context.getString(R.string.cross_community_message), Toast.LENGTH_LONG).show();

                    // The first other app is removed from the list before the rest become initial
                    // intents, so it appears only once: with A and B, A is the target and B the
                    // extra entry. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
                    // chooser.
                    Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), context.getString(R.string.open_with));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
                    context.startActivity(chooserIntent);
                } else {
                    Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            } else if (AppUtils.canResolveIntent(context, defaultBrowserIntent)){
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                if (!(context instanceof Activity)) {
                    defaultBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(defaultBrowserIntent);
            }
        }
    }

    @Override
    public void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_USER_ID", userId);
        // SINGLE_TOP reuses a profile screen already at the top of the task and hands it the
        // intent, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
