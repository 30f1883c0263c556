/*
 * Background task that sends a body, attachment URIs and a FileAttachment list for an existing
 * message id through the session's OAuth config, then reports the outcome on the default EventBus.
 * On a non-empty response it posts a Panel success event and prepends the returned JSON to the
 * cached messages for that id; any other outcome posts a Panel failure event.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Panel;
import com.vmware.socialcast.model.FileAttachment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class EditMessageTask extends BaseTask {
	private Context context;
	private final String messageId;
	private final String body;
	private final List<Uri> attachmentUris;
	private List<FileAttachment> mentions;

	public EditMessageTask(Context context, String messageId, String body, List<Uri> uris, List<FileAttachment> attachments) {
		super();
		this.context = context;
		this.messageId = messageId;
		this.body = body;
		this.attachmentUris = uris;
		this.mentions = attachments;
	}
	
	@Override
	public void run() {
		// Stays empty if any of the four caught exceptions is thrown, which routes the task to the
		// failure branch; an empty response body fails the same way.
		String result = String.valueOf("");
		try {
			String json = SessionManager.getInstance().getOauthConfig().createMessage(context, messageId, body, attachmentUris, mentions);
			result = json;
		} catch (BadServerResponseException e) {
			e.printStackTrace();
		} catch (RestException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    if (result.length() > 0) {
	    	EventBus.getDefault().post(new Panel(Panel.SUCCESS));
			CacheManager.getInstance().prependMessage(messageId, result);				
	    }
	    else {
	    	EventBus.getDefault().post(new Panel(Panel.FAILURE));
	    }
	}
}
