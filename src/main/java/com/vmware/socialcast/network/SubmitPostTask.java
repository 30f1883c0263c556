/*
 * Background task that sends a post with tags, title, body, group id, attachment URIs and a
 * FileAttachment list through the session's OAuth config, then reports the result on the default
 * EventBus. Success posts a Panel success event followed by a Blank event. A failure posts a Link
 * unprocessable event when the server answered with status 422, and a Panel failure event for
 * every other failure.
 */
package com.vmware.socialcast.network;

import android.content.Context;
import android.net.Uri;

import com.vmware.ixlerio.entity.Link;
import com.vmware.ixlerio.entity.Panel;
import com.vmware.socialcast.model.FileAttachment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SubmitPostTask extends BaseTask {
	private Context context;
	private final String title;
	private final String body;
	private final String groupId;
	private final List<Uri> attachmentUris;
	private final List<FileAttachment> mentions;
	private final ArrayList<String> tags;
	/**
	 * Set only in the catch block below and never reset, so once true it stays true for this
	 * instance.
	 */
	private boolean unprocessable;
	
	public SubmitPostTask(Context context, ArrayList<String> tags, String title, String body, String groupId, List<Uri> uris, List<FileAttachment> attachments) {
		super();
		this.context = context;
		this.tags = tags;
		this.title = title;
		this.body = body;
		this.groupId = groupId;
		this.attachmentUris = uris;
		this.mentions = attachments;
	}	
	@Override
	public void run() {
		String result = String.valueOf("");
		try {
			String json = SessionManager.getInstance().getOauthConfig().createThanks(context, tags, title, body, groupId, attachmentUris, mentions);
			result = json;
		} catch (BadServerResponseException | IOException | JSONException | TermsUpdatedException | PasswordExpiredException | UserNotLoggedInException e) {
			// 422 means the server could not process the submitted post
			if (e instanceof BadServerResponseException) {
				// Only a BadServerResponseException carries a status code; the other caught types
				// always take the plain failure event.
				if (((BadServerResponseException) e).statusCode == 422) unprocessable = true;
			}
			e.printStackTrace();
		} 
	    if (result.length() > 0) {
	    	EventBus.getDefault().post(new Panel(Panel.SUCCESS));
			EventBus.getDefault().post(new com.vmware.ixlerio.entity.Blank());
	    }
	    else {
	    	if (unprocessable)
	    		EventBus.getDefault().post(new Link(Link.UNPROCESSABLE));
	    	else
	    		EventBus.getDefault().post(new Panel(Panel.FAILURE));
	    }

	}
}
