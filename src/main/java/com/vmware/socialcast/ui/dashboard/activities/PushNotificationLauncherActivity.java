/*
 * Opened when a notification is tapped: it restores the session, routes to the screen the
 * notification's extras point at, clears the matching stored notifications, cancels the system
 * notification and finishes. Routing depends on which extras keys are present and on whether a
 * session was active at launch. With social chat active and no session, the target id is handed to
 * the main activity instead of the detail screen. The notification manager is cached in a static
 * field shared by every caller of cancelNotification.
 */
package com.vmware.socialcast.ui.dashboard.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlerio.MainActivity;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.gcm.NotificationHelper;
import com.vmware.socialcast.network.CredentialInvalidationReceiver;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.Logger;

/**
 * <p/>
 * <h1>PushNotificationLauncherActivity</h1>
 * <p/>
 * Activity that opens the content of a touched notification and cancels the notification
 */
public class PushNotificationLauncherActivity extends Activity {

    // Fields
    private static final String TAG = PushNotificationLauncherActivity.class.getSimpleName();
    /**
     * Looked up lazily from the application context on the first cancelNotification call and
     * reused afterwards.
     */
    private static NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras is used without a null check, so the launching intent must carry extras.
        Bundle extras = getIntent().getExtras();
        SocialcastApplication app = (SocialcastApplication) getApplication();
        // Session state is captured before restoreSession restores the session, so the branches
        // below act on the state at launch.
        boolean sessionActive = app.isSessionActive();

        if (!sessionActive) {
            app.setSessionExpired(true);
        }

        restoreSession();

        // finish() only schedules the close, so control carries on and the checks below still run
        // on the same extras.
        if (extras.containsKey("UI_MENTION_MORE_NOTIFICATION")) {
            Navigator.getInstance().openMain(this, extras);
            NotificationHelper.clearMentions();
            cancelNotificationFromExtras(extras);
            finish();
        }

        // Both the conversation and the one-to-one group summary keys lead to the conversation
        // list.
        if (extras.containsKey("UI_CONVERSATION_MORE_NOTIFICATION") || extras.containsKey("UI_ONE_TO_ONE_GROUP_MORE_NOTIFICATION")) {
            Navigator.getInstance().openConversationList(this);
            NotificationHelper.clearConversations();
            cancelNotificationFromExtras(extras);
            finish();
        }
        // At most one of the message, conversation and one-to-one branches runs, checked in that
        // order.
        if (extras.containsKey("UI_PARAMS_SELECTED_MESSAGE_ID")) {
            //if open is a Message Detail: open Message Detail
            if (extras.containsKey("UI_PARAMS_SELECTED_GROUP_ID")) {
                // When a group id comes with the message id, the group screen opens in a new task
                // instead of the message detail.
                String groupId = extras.getString("UI_PARAMS_SELECTED_GROUP_ID");
                Intent intent = new Intent(this, GroupActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } else {
                String messageId = extras.getString("UI_PARAMS_SELECTED_MESSAGE_ID");
                // With social chat active and no session at launch, the message id goes to the
                // main activity instead of the detail screen.
                if (UserStatus.isSocialChatActive() && !sessionActive) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
                    startActivity(intent);
                } else {
                    Navigator.getInstance().openMessageDetail(this, messageId, true);
                }
            }
            // Message notifications clear the stored mentions, while the conversation and
            // one-to-one branches clear the stored conversations.
            NotificationHelper.clearMentions();
            cancelNotificationFromExtras(extras);
        } else if (extras.containsKey("UI_PARAMS_SELECTED_CONVERSATION_ID")) {
            //if open is a Conversation: open the Conversation
            String conversationId = extras.getString("UI_PARAMS_SELECTED_CONVERSATION_ID");
            if (UserStatus.isSocialChatActive() && !sessionActive) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_CONVERSATION_ID", conversationId);
                startActivity(intent);
            } else {
                Navigator.getInstance().openConversation(this, conversationId);
            }
            NotificationHelper.clearConversations();
            cancelNotificationFromExtras(extras);
        } else if (extras.containsKey("UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT")) {
            // if open is a one to one chat: open the group chat
            String groupId = extras.getString("UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT");
            if (UserStatus.isSocialChatActive() && !sessionActive) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT", groupId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, GroupActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", groupId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            NotificationHelper.clearConversations();
            cancelNotificationFromExtras(extras);
        }
        // Every path reaches this call, even one that already called finish above.
        finish();
    }

    private void restoreSession() {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.restoreSession(this);
    }

    /**
     * Cancels a notification using the extras of the Intent that called the Activity
     *
     * @param extras received by the Activity
     */
    private void cancelNotificationFromExtras(Bundle extras) {
        // Without UI_NOTIFICATION_TYPE nothing is cancelled; its value is parsed as the numeric
        // notification id.
        if (extras.containsKey("UI_NOTIFICATION_TYPE")) {
            cancelNotification(this, extras.getString("UI_NOTIFICATION_TYPE"));
        }
    }

    /**
     * Static so other code can cancel a notification by its id string; a non-numeric id throws
     * NumberFormatException before anything is cancelled.
     */
    public static void cancelNotification(Context context, String notifyId_Data) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int id = Integer.parseInt(notifyId_Data);
        notificationManager.cancel(id);
        Logger.log(TAG, "Notification ID: " + notifyId_Data + " touched.");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the credential invalidation receiver for this activity before the base
        // teardown runs.
        CredentialInvalidationReceiver.unregister(this);
        super.onDestroy();
    }
}
