/*
 * Background task that sends a message, with an optional attachment and pending file, to a
 * conversation and reports the outcome as a MessageUpdateEvent. A null or empty reply, or a REST,
 * IO or JSON failure, posts a null message with result -1. Otherwise the reply is parsed into an
 * Activity2, posted with result 1, and then logged.
 */
package com.vmware.socialcast.ui.messenger.tasks;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.model.Activity2;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.messenger.dto.MessageUpdateEvent;
import com.vmware.socialcast.util.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;

public class PostMessageTask extends BaseTask {
	private final String text;

	private final String conversationId;
	/**
	 * The temporary id is echoed in every event this task posts, on success and on failure, so a
	 * subscriber can tie the outcome to the send request that caused it.
	 */
	private final String tempId;
	private final Uri attachment;
	private final FileAttachment pending;
	private Context context;

	public PostMessageTask(Context context, String conversationId, String text, String tempId, Uri attachment, FileAttachment pending) {
		this.context = context;
		this.conversationId = conversationId;
		this.text = text;
		this.tempId = tempId;
		this.attachment = attachment;
		this.pending = pending;
	}

	@Override
	public void run() {

		try {
			String result = SessionManager.getInstance().getOauthConfig().postMessage(context, conversationId, text, attachment, pending);

            // TextUtils.isEmpty is true for both null and "", so either reply counts as a failure
            // and is never parsed.
            if(TextUtils.isEmpty(result)) {
                EventBus.getDefault().post(new MessageUpdateEvent(null, conversationId, tempId, -1));
            } else {
                // Building Activity2 from the reply can throw JSONException, which is caught below
                // as a failure; the success event is posted only after the object is built.
                Activity2 msg = new Activity2(result);
                EventBus.getDefault().post(new MessageUpdateEvent(msg, conversationId, tempId, 1));
                // Logging comes after the post, so it is skipped whenever parsing failed.
                Logger.log("OldStyleChats", "Result: " + result);
            }
		} catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
			EventBus.getDefault().post(new MessageUpdateEvent(null, conversationId, tempId, -1));
		}
	}
}
