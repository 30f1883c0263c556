/*
 * Background task that submits a comment body, attachment URIs and a FileAttachment list to a
 * stream id through the session's OAuth config, then broadcasts the outcome on the default
 * EventBus. A non-empty response posts an Option success event, adds the returned JSON to the
 * cache for that stream, and posts a StreamEntry with 1 as its second argument. Any other outcome
 * posts an Option failure event and a StreamEntry with -1 instead.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.entity.Option;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.ui.stream.items.StreamEntry;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class PostMessageTask extends BaseTask {
	private Context context;
	private final String body;
	private final String streamId;
	private final List<Uri> attachmentUris;
	private List<FileAttachment> mentions;

	public PostMessageTask(Context context, String streamId, String body, List<Uri> uris, List<FileAttachment> attachments) {
		super();
		this.context = context;
		this.streamId = streamId;
		this.body = body;
		this.attachmentUris = uris;
		this.mentions = attachments;
	}
	
	@Override
	public void run() {
		// Left empty by any caught exception, which sends the task to the failure branch below.
		String result = String.valueOf("");
		try {
			String json = SessionManager.getInstance().getOauthConfig().createComment(context, streamId, body, attachmentUris, mentions);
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
	    	EventBus.getDefault().post(new Option(Option.SUCCESS));
			CacheManager.getInstance().addComment(streamId, result);
			EventBus.getDefault().post(new StreamEntry(streamId, 1, null, 1));
	    }
	    else {
	    	EventBus.getDefault().post(new Option(Option.FAILURE));
	    	EventBus.getDefault().post(new StreamEntry(streamId, -1, null, 1));
	    }
	}
}
