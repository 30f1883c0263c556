/*
 * Fetches an existing subscription by id, or creates one from a username and fallback id, and
 * posts the outcome as a StreamHeader on the default EventBus. The header starts as FAILURE and
 * gets a subtitle naming what was requested. Its title comes from the response's
 * subscription.subscription_id, and only after that is read is it marked SUCCESS.
 */
package com.vmware.socialcast.ui.stream.tasks;

import android.text.TextUtils;

import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.stream.items.StreamHeader;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeStreamTask extends BaseTask {

    private String fallbackId;
    private String username;
    private String subscriptionId;

    public SubscribeStreamTask(String fallbackId, String username, String subscriptionId) {
        this.fallbackId = fallbackId;
        this.username = username;
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void run() {
        StreamHeader header = new StreamHeader(StreamHeader.FAILURE);
        // When all three ids are null the task returns without posting anything.
        if (username != null || subscriptionId != null || fallbackId != null) {
            try {
                String response = null;
                // A subscription id takes precedence; username and fallbackId are used only when
                // it is null.
                if (subscriptionId != null) {
                    response = SessionManager.getInstance().getOauthConfig().getSubscription(subscriptionId);
                    header.subtitle = subscriptionId;
                } else {
                    response = SessionManager.getInstance().getOauthConfig().createSubscription(username, fallbackId);
                    // The subtitle prefers the username and shows fallbackId only when username is
                    // null, even though both were passed to createSubscription.
                    if (username != null) {
                        header.subtitle = username;
                    } else {
                        header.subtitle = fallbackId;
                    }
                }

                // An empty response still posts the header, left FAILURE with only the
                // subtitle set.
                if (TextUtils.isEmpty(response)) {
                    EventBus.getDefault().post(header);
                    return;
                }

                JSONObject responseJson = new JSONObject(response);
                JSONObject subscription = responseJson.getJSONObject("subscription");
                header.title = subscription.getString("subscription_id");
                // SUCCESS is set only after subscription_id was read, so a parse failure never
                // reports it.
                header.setValue(StreamHeader.SUCCESS);
                EventBus.getDefault().post(header);

            } catch (JSONException e) {
                // Only JSONException is caught here; any other exception leaves run without a
                // header being posted.
                header.setValue(StreamHeader.FAILURE);
                EventBus.getDefault().post(header);
                e.printStackTrace();
            }
        }
    }

}
