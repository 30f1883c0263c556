/*
 * Uploads the file behind a Uri as a group attachment and posts one GroupTagItem on the default
 * EventBus. A non-empty response is passed on as-is with SUCCESS. An empty or null response, or a
 * RestException, IOException or JSONException, posts FAILURE with null info.
 */
package com.vmware.socialcast.ui.group.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.ui.group.groupresults.GroupTagItem;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;

public class UploadAttachmentTask extends BaseTask {

    private Context context;

    private String groupId;

    private Uri fileUri;

    public UploadAttachmentTask(Context context, Uri fileUri, String groupId) {
        this.context = context;
        this.groupId = groupId;
        this.fileUri = fileUri;
    }

    @Override
    public void run() {
        try {
            String attachmentInfo = SessionManager.getInstance().getOauthConfig()
                    .uploadAttachment(context, groupId, fileUri);
            // TextUtils.isEmpty treats null and "" alike, so both count as failure.
            if (TextUtils.isEmpty(attachmentInfo)) {
                EventBus.getDefault().post(
                        new GroupTagItem(groupId, null, GroupTagItem.FAILURE));
            } else {
                EventBus.getDefault().post(
                        new GroupTagItem(groupId, attachmentInfo, GroupTagItem.SUCCESS));
            }
        } catch (RestException | IOException | JSONException e) {
            e.printStackTrace();
            // The group id is carried on failures too, so subscribers can match the result to its
            // upload.
            EventBus.getDefault().post(
                    new GroupTagItem(groupId, null, GroupTagItem.FAILURE));
        }
    }

}
