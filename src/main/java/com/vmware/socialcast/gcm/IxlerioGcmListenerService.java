/*
 * Picks a notification class for an incoming push Bundle by the keys it carries and passes the
 * result to NotificationHelper.show. message_id together with one_to_one_chat_group "true" gives
 * OneToOneNotification, message_id alone gives MessageNotification, and conversation_id gives
 * ConversationNotification. Any other Bundle returns before show is called.
 */
package com.vmware.socialcast.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.a;
import com.vmware.socialcast.SocialcastApplication;

public class IxlerioGcmListenerService extends a {
    @Override
    public void a(String from, Bundle data) {
        BaseNotification notification = null;

        // Bundle.getString with a default returns "false" when the value is null, so only the
        // exact string "true" selects the one-to-one case.
        if ((data.containsKey("message_id")) && ((data.containsKey("one_to_one_chat_group"))) && (data.getString("one_to_one_chat_group", "false").equals("true"))) {
            notification = new OneToOneNotification(data);
        } else if (data.containsKey("message_id")) {
            notification = new MessageNotification(data);
        } else if (data.containsKey("conversation_id")) {
            notification = new ConversationNotification(data);
        } else {
            new BaseNotification(data);
            return;
        }

        NotificationHelper.show((SocialcastApplication) getApplication(), notification);
    }
}
