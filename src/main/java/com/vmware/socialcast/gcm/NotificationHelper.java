/*
 * Builds and posts tray notifications for pushes handed to show. Static per-type maps of pending
 * ids and texts let mentions, conversations and one-to-one chats each stack into one tray entry,
 * while hashtag, reply and broadcast pushes get one entry per message. show picks the tray id,
 * drops duplicates, decides whether a tap opens one item or a stack page and fills the launcher
 * extras. It then calls setNotificationContent, which reads the same maps to write the count and
 * text lines. The maps outlive each push until clearMentions, clearConversations or clearAll
 * empties them.
 */
package com.vmware.socialcast.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.al;
import android.text.TextUtils;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;
import com.vmware.socialcast.services.DataUpdateService;
import com.vmware.socialcast.ui.dashboard.activities.PushNotificationLauncherActivity;
import com.vmware.socialcast.ui.messenger.conversation.ConversationFragment;
import com.vmware.socialcast.ui.messenger.dto.ReloadMessagesEvent;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class used to parse a GCM bundle and display an androidNotification in the notifications
 * tray and if appropriate, play a sound.
 */
public class NotificationHelper {
    /**
     * Keys are pending mention ids and the value is only a placeholder, so size gives the stack
     * count and containsKey the duplicate check. ConcurrentHashMap rejects null keys and values,
     * which is why callers check the message before storing text.
     */
    private static Map<String, String> mentionMessages = new ConcurrentHashMap<String, String>();
    /**
     * Maps a mention id to its alert text. Only non-empty texts are stored, so this map can hold
     * fewer entries than mentionMessages.
     */
    private static Map<String, String> mentionTexts = new ConcurrentHashMap<String, String>();

    /**
     * Same role as mentionMessages, but for conversation ids. clearConversations empties it
     * together with the one-to-one maps.
     */
    private static Map<String, String> conversationMessages =
            new ConcurrentHashMap<String, String>();
    private static Map<String, String> conversationTexts = new ConcurrentHashMap<String, String>();

    /**
     * Keyed by chat group id rather than message id, so its size counts groups with unread pushes.
     * oneToOneTexts holds each group's accumulated lines.
     */
    private static Map<String, String> oneToOneMessages = new ConcurrentHashMap<String, String>();
    private static Map<String, String> oneToOneTexts = new ConcurrentHashMap<String, String>();

    /**
     * The ordinals are 0, 1 and 2 from the enum's declaration order. They serve as the fixed tray
     * id and PendingIntent request code for the three stacking types, so reordering the enum
     * changes them.
     */
    public static final int MENTION_TYPE = BaseNotification.NotificationType.MENTION.ordinal();
    public static final int CONVERSATION_TYPE =
            BaseNotification.NotificationType.CONVERSATION.ordinal();
    public static final int ONE_TO_ONE_TYPE = BaseNotification.NotificationType.ONE_TO_ONE.ordinal();

    /**
     * Process the bundle of data represented by the parameter bundle from GCM, persist
     * necessary information of the cached data to show an androidNotification in the
     * notification tray and play a sound if enabled.
     */
    public static void show(final SocialcastApplication application,
                            final PushNotification notification) {

        // A OneToOneNotification has a null id when no chat group id came with the push, so such a
        // push ends here.
        if (notification == null || notification.getId() == null) {
            return;
        }

        final Context applicationContext = application.getApplicationContext();
        final NotificationManager manager =
                (NotificationManager) applicationContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        final Bundle notificationData = new Bundle();
        int notificationType = 0;

        String id = notification.getId();

        // The id must be a decimal int string, or parseInt throws NumberFormatException out of
        // show. notId goes into the extras as notification_id and is the tray id for the
        // one-entry-per-message types.
        final int notId = Integer.parseInt(id);

        al.f mBigText = new al.f();

        final al.d androidNotification =
                new al.d(applicationContext);
        switch (notification.getType()) {

            // Here the message id itself is the tray id, so each message gets its own entry, even
            // when the message is empty.
            case HASHTAG:
            case REPLY:
            case BROADCAST:
                if (!TextUtils.isEmpty(notification.getMessage())) {
                    notificationData.putString("UI_PARAMS_SELECTED_MESSAGE_ID", id);
                }
                notificationType = notId;
                break;

            case MENTION:
                // A mention whose text contains the broadcast phrase is shown like a broadcast: it
                // gets its own tray id, skips the duplicate check and never enters the mention
                // maps.
                if (notification.getMessage() != null
                        && notification.getMessage().contains("published a broadcast message")) {
                    notificationData.putString("UI_PARAMS_SELECTED_MESSAGE_ID", id);
                    notificationType = notId;
                    break;
                }

                // A repeated mention id returns without reposting until clearMentions empties the
                // map.
                if (mentionMessages.containsKey(id)) {
                    return;
                }

                mentionMessages.put((id), "Message");
                // All stacked mentions share tray id 0, so each notify replaces the previous
                // mention entry.
                notificationType = MENTION_TYPE;
                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    mentionTexts.put(id, notification.getMessage());

                }

                // The data refresh starts before the stack and visible-group checks, so it runs
                // even when the mention is suppressed below.
                applicationContext.startService(DataUpdateService.createUpdateAllSectionsIntent(applicationContext));

                // If a stack of push notifications, click should go to the stack page.
                if (mentionMessages.size() > 1) {
                    // With two or more pending mentions, a tap opens the stack page, and the extra
                    // carries the type value "0".
                    notificationData.putString("UI_MENTION_MORE_NOTIFICATION",
                            String.valueOf(notificationType));
                    notificationData.remove("UI_PARAMS_SELECTED_MESSAGE_ID");
                } else { // clicking should go to last notification.
                    //set the id to display cardView with specific id
                    notificationData.putString("UI_PARAMS_SELECTED_MESSAGE_ID", id);
                    // The visible-group check runs only when this is the sole pending mention;
                    // once mentions are stacked, a push for the open group is still posted.
                    if (notification.getGroupId() != null) {
                        // Do not fire a push notification for same group messages (mentions)
                        final String visibleGroupId = application.getVisibleGroupId();

                        if (visibleGroupId != null
                                && visibleGroupId.equals(notification.getGroupId())) {
                            // Removing both entries undoes the puts above, so a suppressed mention
                            // neither adds to the stack nor blocks a later push with the same id.
                            mentionMessages.remove(id);
                            mentionTexts.remove(id);
                            return;
                        }

                        // set the group id value
                        notificationData
                                .putString("UI_PARAMS_SELECTED_GROUP_ID",
                                        notification.getGroupId());
                    }

                }

                // notify the dismiss receiver when the notification is dismissed
                androidNotification.b(
                        createDismissIntent(applicationContext, notificationType));
                break;

            case CONVERSATION:
//                1. Start DataUpdateService in any case
//                2. If user is logged in and it's the same conversation which is closed, refresh messages

                applicationContext.startService(DataUpdateService.createUpdateAllSectionsIntent(applicationContext));
                // When this conversation is already open in front, the messages are reloaded
                // through ReloadMessagesEvent and nothing is posted. Another open conversation, or
                // none, leads on to the tray.
                final boolean conversationInFront = application.isConversationInFront();

                boolean isSameConversationAsCurrent =
                        id.equals(ConversationFragment.currentConversationId);

                if (conversationInFront && isSameConversationAsCurrent) {
                    EventBus.getDefault().post(new ReloadMessagesEvent());
                    return;
                }

                // A repeated conversation id returns here until clearConversations runs.
                if (conversationMessages.containsKey(id)) {
                    return;
                }

                conversationMessages.put(id, "Conversation");
                notificationType = CONVERSATION_TYPE;
                // Null is skipped because the map cannot hold it. An empty text is kept, unlike
                // for mentions, and becomes an empty line when conversations stack.
                if (notification.getMessage() != null) {
                    conversationTexts.put(id, notification.getMessage());
                }

                // If a stack of push notifications, click should go to the stack page.
                if (conversationMessages.size() > 1) {
                    // All conversations share tray id 1; two or more pending switch the tap to the
                    // stack page.
                    notificationData.putString("UI_CONVERSATION_MORE_NOTIFICATION",
                            String.valueOf(notificationType));
                    notificationData.remove("UI_PARAMS_SELECTED_CONVERSATION_ID");
                } else { // clicking should go to last notification.
                    //set the id to display cardView with specific id
                    notificationData.putString("UI_PARAMS_SELECTED_CONVERSATION_ID", id);
                }

                // No dismiss intent is attached for conversations, so a swipe-away leaves the
                // conversation maps filled until clearConversations runs.
                break;

            case ONE_TO_ONE:

                // Here id is the chat group id, so later messages in the same group update one map
                // entry instead of being dropped as duplicates.
                applicationContext.startService(DataUpdateService.createUpdateAllSectionsIntent(applicationContext));
                if (oneToOneMessages.containsKey(id)) {

                    final String textMessage = notification.getMessage();
                    if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                        final StringBuffer messageBuffer = new StringBuffer();
                        if (oneToOneTexts.get(id) == null) {
                            messageBuffer.append(textMessage);
                        } else {
                            // The sender prefix up to the first colon is dropped before appending.
                            // For example, stored "x: hi" plus new "x: there" gives "x: hi\n
                            // there". With no colon, indexOf gives -1, so the whole text is
                            // appended.
                            messageBuffer.append(oneToOneTexts.get(id))
                                    .append("\n")
                                    .append(textMessage.substring(textMessage.indexOf(":") + 1, textMessage.length()));
                        }
                        oneToOneTexts.put(id, messageBuffer.toString());

                    }
                    notificationType = ONE_TO_ONE_TYPE;

                } else {

                    oneToOneMessages.put(id, "OneToOne");
                    if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                        oneToOneTexts.put(id, notification.getMessage());

                    }
                    notificationType = ONE_TO_ONE_TYPE;

                }

                // If a stack of push notifications, click should go to the stack page.
                if (oneToOneMessages.size() > 1) {
                    // The size counts groups, so two messages in one group keep the single-item
                    // tap, while two groups switch to the stack page.
                    notificationData.putString("UI_ONE_TO_ONE_GROUP_MORE_NOTIFICATION",
                            String.valueOf(notificationType));
                    notificationData.remove("UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT");
                } else { // clicking should go to last notification.
                    //set the id to display cardView with specific id
                    notificationData.putString("UI_PARAMS_SELECTED_ONE_ONE_GROUP_CHAT", id);
                    if (notification.getGroupId() != null) {
                        // Do not fire a push notification for same group messages (ONE TO ONE)
                        final String visibleGroupId = application.getVisibleGroupId();
                        if (visibleGroupId != null
                                && visibleGroupId.equals(notification.getGroupId())) {
                            // This also discards the group's accumulated text, so lines received
                            // while the group was open are not carried into a later entry.
                            oneToOneMessages.remove(id);
                            oneToOneTexts.remove(id);
                            return;
                        }
                        // set the group id value
                        notificationData
                                .putString("UI_PARAMS_SELECTED_GROUP_ID",
                                        notification.getGroupId());
                    }

                }
                // notify the dismiss receiver when the notification is dismissed
                androidNotification.b(
                        createDismissIntent(applicationContext, notificationType));
                break;
            // GROUP_CHAT, which parseType returns for "group_chat", ends here with no tray entry.
            default:
                return;

        }

        // notification_id carries the item's own id, while UI_NOTIFICATION_TYPE carries the tray
        // id. For the stacking types the two differ: mention 42 gives notification_id 42 and type
        // "0".
        notificationData.putInt("notification_id", notId);
        notificationData.putString("UI_NOTIFICATION_TYPE", String.valueOf(notificationType));

        final Intent appIntent = new Intent(applicationContext, PushNotificationLauncherActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        // FLAG_ACTIVITY_CLEAR_TASK clears any existing task for it before the launch.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        appIntent.putExtras(notificationData);
        // The default notification sound is used unless the user turned off
        // pref_key_sound_for_notifications.
        if (isSoundEnabled(applicationContext)) {
            androidNotification.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        androidNotification.a(applicationContext.getString(R.string.app_name));

        // This has to follow the switch, because setNotificationContent reads map sizes and texts
        // that include the current push.
        setNotificationContent(applicationContext, notification, androidNotification, mBigText);

        //notification icon for lollipop is changed, so that when pull down all other icons has white icon and colored bg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            androidNotification.a(R.drawable.notification_icon_white);
            androidNotification.c(SocialcastApplication.getInstance().getResources().getColor(R.color.notification_bg_color));
            // high priority
            androidNotification.b(2);
        } else {
            androidNotification.a(R.drawable.icon_launcher);
        }

        androidNotification.a(Color.BLUE, 500, 500);
        androidNotification.a(false);

        // FLAG_UPDATE_CURRENT with the tray id as request code reuses one PendingIntent per
        // stacked type and swaps in the newest extras. A tap on a stack entry therefore carries
        // the latest push's data.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(applicationContext, notificationType, appIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        appIntent.setAction("action" + notificationType);
        androidNotification.a(pendingIntent);
        // notify with an id already in the tray replaces that entry. Ids 0, 1 and 2 hold the three
        // stacks; message ids hold the rest.
        manager.notify(notificationType, androidNotification.a());
    }

    /**
     * Returns true when the preference was never saved.
     */
    private static boolean isSoundEnabled(Context appContext) {
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPreferences.getBoolean("pref_key_sound_for_notifications", true);
    }

    /**
     * Called only from show after the maps are updated, so the sizes here already include the
     * current push. The same mBigText is filled only for stacked types.
     */
    private static void setNotificationContent(final Context applicationContext, final PushNotification notification, final al.d androidNotification, al.f mBigText) {
        String alert = null;

        switch (notification.getType()) {

            case HASHTAG:
            case REPLY:
            case BROADCAST:
                // A null message leaves the text unset for these types.
                if (notification.getMessage() != null) {
                    androidNotification.b(notification.getMessage());
                    androidNotification.a(
                            new al.c().a(notification.getMessage()));
                }
                break;
            case MENTION:
                if (notification.getMessage() != null
                        && notification.getMessage().contains("published a broadcast message")) {
                    androidNotification.b(notification.getMessage());
                    androidNotification.a(
                            new al.c().a(notification.getMessage()));
                    return;
                }

                // The count comes from mentionMessages but the lines come from mentionTexts, so
                // empty alerts are counted and not listed. Three pending mentions with one empty
                // alert give "3" in the template and two lines. ConcurrentHashMap values follow no
                // insertion order, so the lines may not be chronological.
                if (mentionMessages.size() > 1) {
                    alert =
                            String.format(
                                    applicationContext
                                            .getString(R.string.text_activity_push_notification_type_mentions),
                                    (mentionMessages.size() + ""));
                    androidNotification.b(alert);
                    final Collection<String> messageData = mentionTexts.values();
                    for (String message : messageData) {
                        mBigText.a(message);
                    }

                    androidNotification.a(mBigText);
                } else {
                    // A lone mention falls back to a string resource when its alert is null or
                    // empty.
                    if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                        alert = notification.getMessage();
                    } else {
                        alert =
                                applicationContext
                                        .getString(R.string.text_activity_push_single_notification_message);
                    }

                    androidNotification.b(alert);
                    androidNotification.a(
                            new al.c().a(alert));
                }
                break;

            case CONVERSATION:
                // Conversation texts may be empty strings, so every counted conversation adds a
                // line, possibly blank.
                if (conversationMessages.size() > 1) {
                    alert =
                            String.format(
                                    applicationContext.getString(R.string.text_activity_push_notification_chat),
                                    (conversationMessages.size() + ""));
                    androidNotification.b(alert);
                    final Collection<String> messageData = conversationTexts.values();
                    for (String message : messageData) {
                        mBigText.a(message);
                    }

                    androidNotification.a(mBigText);
                } else {
                    if (notification.getMessage() != null
                            && !notification.getMessage().isEmpty()) {
                        alert = notification.getMessage();
                    } else {
                        alert =
                                applicationContext
                                        .getString(R.string.text_activity_push_single_notification_chat);
                    }

                    androidNotification.b(alert);
                    androidNotification.a(
                            new al.c().a(alert));
                }
                break;
            case ONE_TO_ONE:
                // The count is of chat groups, and each line is one group's joined messages.
                if (oneToOneMessages.size() > 1) {
                    alert =
                            String.format(
                                    applicationContext.getString(R.string.text_activity_push_notification_chat),
                                    (oneToOneMessages.size() + ""));
                    androidNotification.b(alert);
                    final Collection<String> messageData = oneToOneTexts.values();
                    for (String message : messageData) {
                        mBigText.a(message);
                    }

                    androidNotification.a(mBigText);
                } else {
                    if (notification.getMessage() != null
                            && !notification.getMessage().isEmpty()) {
                        // Shows the group's accumulated text rather than the raw message, so
                        // several messages from one group appear together.
                        alert = oneToOneTexts.get(notification.getId());

                    } else {
                        alert =
                                applicationContext
                                        .getString(R.string.text_activity_push_single_notification_chat);
                    }
                    androidNotification.b(alert);
                    androidNotification.a(
                            new al.c().a(alert));
                }
                break;
            // show returns for other types before calling here, so this branch is not reached from
            // show.
            default:
                androidNotification.b(notification.getMessage());
                break;
        }
    }

    /**
     * Called by NotificationDismissedReceiver. It only resets the mention counts and texts; tray
     * entries are left alone.
     */
    public static void clearMentions() {
        mentionMessages.clear();
        mentionTexts.clear();
    }

    public static void clearConversations() {
        conversationMessages.clear();
        conversationTexts.clear();
        oneToOneMessages.clear();
        oneToOneTexts.clear();
    }

    /**
     * The request code is the tray id: 0 for mentions and 2 for one-to-one. This keeps the two
     * PendingIntents distinct, although both start NotificationDismissedReceiver, which runs
     * clearMentions.
     */
    private static PendingIntent createDismissIntent(final Context context, int notificationId) {
        final Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
    }

    /**
     * Empties all six maps and cancels every tray entry the app posted, so the next push starts a
     * fresh count of one.
     */
    public static void clearAll() {
        clearMentions();
        clearConversations();
        //hide the all androidNotification on pushNotification
        ((NotificationManager) SocialcastApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE)).cancelAll();

    }

}
