/*
 * Uploads one chat attachment on a background worker and reports the outcome on the default
 * EventBus as a GroupEvent. A static factory builds the Intent, onHandleIntent maps its action to
 * an UploadType, and uploadAttachment reads that kind's extras. It then hands the file to the
 * session's OAuth configuration for the matching source: a local Uri, an AirWatch link or a
 * OneDrive link. The returned attachment id is posted together with the caller's temporary id.
 */
package com.vmware.socialcast.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.network.BadServerResponseException;
import com.vmware.socialcast.network.PasswordExpiredException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.network.TermsUpdatedException;
import com.vmware.socialcast.network.UserNotLoggedInException;
import com.vmware.socialcast.ui.group.groupresults.GroupEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;

public class AttachmentDataService extends IntentService {
    private static final String ACTION_CHAT_ATTACHMENT_UPLOAD = "com.vmware.socialcast.services.action.CHAT_ATTACHMENT_UPLOAD";
    private static final String ACTION_CHAT_ATTACHMENT_UPLOAD_AIRWATCH = "com.vmware.socialcast.services.action.CHAT_ATTACHMENT_UPLOAD_AIRWATCH";
    private static final String ACTION_CHAT_ATTACHMENT_UPLOAD_ONDDRIVE = "com.vmware.socialcast.services.action.CHAT_ATTACHMENT_UPLOAD_ONDDRIVE";

    private static final String EXTRA_PARAM_UPLOAD_URI = "ChatMessageUploadUri";
    /**
     * Shared by all three upload kinds: the caller's temporary message id, echoed back as clientId
     * in every GroupEvent.
     */
    private static final String EXTRA_PARAM_MESSAGE_TEMPID = "ChatMessageAttachmentTempId";

    private static final String EXTRA_PARAM_FILE_LINK = "link";
    private static final String EXTRA_PARAM_FILE_NAME = "fileName";

    /**
     * One value per action; uploadAttachment picks the upload call and the FileAttachment source
     * from it.
     */
    public enum UploadType {
        NORMAL,
        AIRWATCH,
        ONEDRIVE
    }
    public AttachmentDataService() {
        super("AttachmentDataService");
        // Asks Android to redeliver the last intent if the process is killed before onHandleIntent
        // returns, so an interrupted upload runs again from the same extras.
        setIntentRedelivery(true);

    }

    /**
     * Builds the AirWatch upload intent; link and file name are passed on unchecked, and tempId is
     * what the resulting GroupEvent carries back.
     */
    public static Intent createAirwatchUploadIntent(Context ctn, String link, String fileName,
                                          long tempId){
        Intent intent = new Intent(ctn, AttachmentDataService.class);
        intent.setAction(ACTION_CHAT_ATTACHMENT_UPLOAD_AIRWATCH);
        intent.putExtra(EXTRA_PARAM_FILE_LINK, link);
        intent.putExtra(EXTRA_PARAM_FILE_NAME, fileName);
        intent.putExtra(EXTRA_PARAM_MESSAGE_TEMPID, tempId);
        return intent;
    }

    /**
     * Same extras as the AirWatch factory but a different action, so this intent reaches the
     * OneDrive branch with its empty-value check.
     */
    public static Intent createOneDriveUploadIntent(Context ctn, String link, String fileName,
                                                    long tempId){
        Intent intent = new Intent(ctn, AttachmentDataService.class);
        intent.setAction(ACTION_CHAT_ATTACHMENT_UPLOAD_ONDDRIVE);
        intent.putExtra(EXTRA_PARAM_FILE_LINK, link);
        intent.putExtra(EXTRA_PARAM_FILE_NAME, fileName);
        intent.putExtra(EXTRA_PARAM_MESSAGE_TEMPID, tempId);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHAT_ATTACHMENT_UPLOAD.equals(action)) {
                uploadAttachment(intent, UploadType.NORMAL);
            } else if(ACTION_CHAT_ATTACHMENT_UPLOAD_AIRWATCH.equals(action)){
                uploadAttachment(intent, UploadType.AIRWATCH);
            } else if(ACTION_CHAT_ATTACHMENT_UPLOAD_ONDDRIVE.equals(action)){
                uploadAttachment(intent, UploadType.ONEDRIVE);
            }
        }
    }

    private void uploadAttachment(Intent intent, UploadType uploadType) {
        String attachmentId = null;
        // Defaults to -1 when the caller set no temp id, so such events report clientId -1.
        long clientId = intent.getLongExtra(EXTRA_PARAM_MESSAGE_TEMPID, -1);
        try {
            if(uploadType.equals(UploadType.NORMAL)) {
                String uploadUri = intent.getStringExtra(EXTRA_PARAM_UPLOAD_URI);
                // Reads the file at the parsed Uri through the application context and blocks this
                // worker until the upload call returns the new attachment id; status 1 marks
                // success.
                attachmentId = SessionManager.getInstance().getOauthConfig().uploadAttachment(getApplicationContext(), Uri.parse(uploadUri));
                EventBus.getDefault().post(new GroupEvent(
                        attachmentId,
                        1,
                        clientId));
            }
            else if(uploadType.equals(UploadType.AIRWATCH)){
                FileAttachment fileAttachment = new FileAttachment(FileAttachment.FileSource.AIRWATCH);
                fileAttachment.setLink(intent.getStringExtra(EXTRA_PARAM_FILE_LINK));
                fileAttachment.setFileName(intent.getStringExtra(EXTRA_PARAM_FILE_NAME));

                attachmentId = SessionManager.getInstance().getOauthConfig().uploadAirwatchAttachment(fileAttachment);
                EventBus.getDefault().post(new GroupEvent(
                        attachmentId,
                        1,
                        clientId));
            }
            else if(uploadType.equals(UploadType.ONEDRIVE)){
                FileAttachment fileAttachment = new FileAttachment(FileAttachment.FileSource.ONEDRIVE);

                String fileLink = intent.getStringExtra(EXTRA_PARAM_FILE_LINK);
                String fileName = intent.getStringExtra(EXTRA_PARAM_FILE_NAME);
                // Only the OneDrive branch checks its extras: a null or empty link or name returns
                // here before any upload, and no GroupEvent is posted for this clientId.
                if(TextUtils.isEmpty(fileLink) || TextUtils.isEmpty(fileName)){
                    return;
                }
                fileAttachment.setLink(fileLink);
                fileAttachment.setFileName(fileName);
                attachmentId = SessionManager.getInstance().getOauthConfig().uploadOneDriveAttachment(fileAttachment);
                EventBus.getDefault().post(new GroupEvent(
                        attachmentId,
                        1,
                        clientId));
            }
        } catch (BadServerResponseException | JSONException | UserNotLoggedInException
                | TermsUpdatedException | IOException | PasswordExpiredException e) {
            // Each listed failure lands here with status -1; attachmentId is still null because
            // the upload call threw before its result was assigned. The stack trace is printed and
            // nothing is rethrown, so the intent counts as handled.
            EventBus.getDefault().post(new GroupEvent(
                    attachmentId,
                    -1,
                    clientId));
            e.printStackTrace();
        }
    }
}
