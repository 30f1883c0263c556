/*
 * Fetches a user's attachments on a background BaseTask and posts the photos to the default
 * EventBus inside a UserMembersItem. run calls loadUserAttachments on the session's OAuth config
 * and parses the "attachments" array. It keeps the photos that end up with an image URI and posts
 * SUCCESS with that list. An empty response, or a RestException, IOException or JSONException,
 * posts FAILURE with an empty list, so subscribers get a non-null list in those cases too.
 */
package com.vmware.ixlerio.ui.user.tasks;

import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vmware.socialcast.ui.user.items.UserMembersItem;

public class UserAttachmentsLoadTask extends BaseTask {

    private String userId;
    private int entryId;

    public UserAttachmentsLoadTask(String userId, int entryId) {
        this.userId = userId;
        this.entryId = entryId;
    }

    @Override
    public void run() {
        try {
	          String result = SessionManager.getInstance().getOauthConfig().loadUserAttachments(userId, entryId);
            if(TextUtils.isEmpty(result))
                EventBus.getDefault().post(new UserMembersItem(userId, new ArrayList<Attachment>(),UserMembersItem.FAILURE));
            else {
                List<Attachment> list= new ArrayList<Attachment>();
                // Parsing throws JSONException when the body is not an object or has no
                // "attachments" array. Control then goes to the catch, which posts FAILURE.
                final JSONObject jsonResult = new JSONObject(result);
                final JSONArray json = jsonResult.getJSONArray("attachments");
                if(json != null && json.length() > 0) {
                    for (int j = 0; j < json.length(); ++j) {
                        // Each array element is read as a string and passed to the Attachment
                        // constructor to parse.
                        Attachment attachment =  new Attachment(json.getString(j));
                        // Only photos with a usable image URI are kept
                        if (attachment.getType() == MediaType.PHOTO ) {
                            // A photo without an image URI falls back to a URI parsed from its
                            // public file name. Photos that still have no URI are dropped, and
                            // non-photo attachments are never added.
                            if(attachment.getImageUri() == null) {
                                attachment.setImageUri(Uri.parse(attachment.getPublicFileName()));
                            }
                            if (attachment.getImageUri() != null ) {
                        list.add(attachment);
                }
            }
        }
                }
                // A response whose array is empty still posts SUCCESS, with an empty list.
                EventBus.getDefault().post(new UserMembersItem(userId, list,UserMembersItem.SUCCESS));
            }
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new UserMembersItem(userId, new ArrayList<Attachment>(),UserMembersItem.FAILURE));
        }
    }
}
