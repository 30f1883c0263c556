/*
 * Chat composer for a group: a text field with suggestions, send, attachment and meeting buttons,
 * and a save/cancel bar used while editing an existing message. Uploads are tracked as
 * AttachmentView rows in uploadViews, keyed by a time-based id. attachmentIds and
 * uploadedAttachments hold what has finished uploading and can be sent. The upload callbacks
 * update those rows and then call updateUploadState, which clears the uploading flag once no row
 * is pending. updateButtons derives the buttons from the text, the finished ids, the uploading
 * flag and the edit state. setUploadAttachmentView must run before any attachment method or
 * clearComposer, since they use the layout and divider it looks up.
 */
package com.vmware.ixlerio.ui.stream.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupRef;
import com.vmware.socialcast.network.UrlLoader;
import com.vmware.socialcast.services.GroupDataService;
import com.vmware.ixlerio.ui.composer.supportClasses.ComposerSuggestionAdapter;
import com.vmware.ixlerio.ui.composer.supportClasses.ComposerTextView;
import com.vmware.socialcast.ui.group.supportClasses.AttachmentView;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatComposerView extends LinearLayout implements AttachmentView.CancelListener {

    public interface AttachmentClickListener {
        public void onAttachmentClick();
    }

    public interface SendClickListener {
        public void onSendClick();
    }

    public interface EditCancelListener {
        public void onEditCancel(GroupRef message);
    }

    public interface MeetingClickListener {
        public void onMeetingClick();
    }

    private ImageView attachmentButton;
    protected SendClickListener sendButtonListener;
    protected MeetingClickListener meetingClickListener;
    protected EditCancelListener editCancelListener;
    private Button cancelEditButton;
    private Button saveEditButton;
    private View editActionView;
    private ComposerTextView textInput;
    private Button sendButton;
    private ImageView meetingIcon;
    private AttachmentClickListener attachmentClickListener;
    /**
     * True while an existing message is being edited; set by startEditing and cleared by
     * cancelPendingMessage and clearComposer.
     */
    private boolean messagePending;
    private GroupRef chatMessage;
    private boolean uploading;
    private Group2 group;
    private Conversation conversation;
    /**
     * Keyed by the id from setChatStreamUploadingAttachmentView, or by the parsed attachment id
     * for rows added through addUploadedAttachments.
     */
    private Map<Long, AttachmentView> uploadViews = Collections.synchronizedMap(new HashMap<Long, AttachmentView>());
    private LinearLayout attachmentLayout;
    private View attachmentDivider;
    /**
     * Ids of finished attachments; updateButtons counts the message as having content when this
     * list is non-empty.
     */
    private List<String> attachmentIds = new ArrayList<String>();
    private boolean uploadCancelled = false;    //boolean for showing the network fail toast when the network loses

    List<Attachment> uploadedAttachments = new ArrayList<Attachment>();

    public GroupChatComposerView(Context context) {
        super(context);
        initViews(context);
    }

    public GroupChatComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GroupChatComposerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public boolean isMessagePending() {
        return messagePending;
    }

    public GroupRef getChatMessage() {
        return chatMessage;
    }

    public String getText() {
        return textInput.getText().toString();
    }

    /**
     * Moves the cursor to the end of the new text.
     */
    public void setText(String text) {
        textInput.setText(text);
        textInput.setSelection(textInput.getText().length());
    }

    public void setOnAttachmentButtonClickListener(AttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    public void setOnSendButtonClickListener(SendClickListener listener) {
        this.sendButtonListener = listener;
    }

    public void setOnEditCancelClickListener(EditCancelListener listener) {
        this.editCancelListener = listener;
    }

    public void setOnMeetingClickListener(MeetingClickListener listener) {
        this.meetingClickListener = listener;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_groupchat_composer, this, true);
        attachmentButton = (ImageView) findViewById(R.id.composerAttachmentButton);
        textInput = (ComposerTextView) findViewById(R.id.composerTextInput);
        sendButton = (Button) findViewById(R.id.composerSendButton);
        cancelEditButton = (Button) findViewById(R.id.cancel_edit);
        saveEditButton = (Button) findViewById(R.id.save_edit);
        editActionView = findViewById(R.id.edit_message_action_view);
        meetingIcon = (ImageView)findViewById(R.id.meeting_icon);

        String type = "Group";
        ComposerSuggestionAdapter adapter = new ComposerSuggestionAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line, type, group);

        // Suggestions start after one typed character.
        textInput.setThreshold(1);
        textInput.setAdapter(adapter);

        textInput.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.SENTENCES));
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentClickListener != null) {
                    attachmentClickListener.onAttachmentClick();
                }
            }
        });

        // Attachments are only offered in an open community.
        if (!UserStatus.isCurrentCommunityOpen()) {
            attachmentButton.setVisibility(GONE);
        }

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates the buttons, so send becomes enabled as soon as text
                // appears.
                updateButtons();
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButtonListener != null) {
                    sendButtonListener.onSendClick();
                }
            }
        });

        meetingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetingClickListener != null) {
                    meetingClickListener.onMeetingClick();
                }
            }
        });

        cancelEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GroupRef messageToEdit = getChatMessage();
                editCancelListener.onEditCancel(messageToEdit);
            }

        });

        saveEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (sendButtonListener != null) {
                    sendButtonListener.onSendClick();
                }
            }

        });

        // A cancel tap ends any edit, notifying editCancelListener through cancelPendingMessage,
        // and then empties the composer.
        cancelEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPendingMessage();
                clearComposer();
            }
        });
        // Sets the initial button state for the empty composer.
        updateButtons();
    }

    /**
     * The attachment rows live in a layout owned by the caller's header view, not inside this
     * view.
     */
    public void setUploadAttachmentView(ViewGroup aGroupHeaderViewLayout) {
        attachmentLayout = (LinearLayout) aGroupHeaderViewLayout.findViewById(R.id.groupChatUploadAttachmentViewLayout);
        attachmentDivider = (View) aGroupHeaderViewLayout.findViewById(R.id.attachment_divider);
    }

	    /* This handles the attachments */

    @Override
    public void onCancel(long viewCreationTime) {
        // Recorded so that a later failed onUploadFinished does not show the network-failure
        // toast.
        uploadCancelled = true;
        AttachmentView view = uploadViews.get(viewCreationTime);

        if (view.getAttachment() != null) {
            getAttachmentIds().remove(view.getAttachment().getId());
            getUploadedAttachments().remove(view.getAttachment());
        }

        // Stops the load that onUploadStarted began for this attachment's URL.
        if (view.getAttachment() != null) {
            UrlLoader.getInstance().cancel(view.getAttachment().getUrl());
        }
        attachmentLayout.removeView(view);
        // The row is marked uploaded rather than removed from uploadViews, so hasPendingUploads
        // stops counting it and updateUploadState can clear the uploading flag.
        view.setUploaded(true);
        updateUploadState();
    }

    /**
     * Once no upload is pending any more, clears the uploading flag and updates the buttons.
     */
    public void updateUploadState() {
        boolean hasPending = hasPendingUploads();
        if (!hasPending) {
            setUploading(false);
            updateButtons();
        }
    }

    /**
     * True if any registered view is not yet marked uploaded; an empty map gives false.
     */
    private boolean hasPendingUploads() {
        for (AttachmentView upload : uploadViews.values()) {
            if (!upload.isUploaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param filePath The name shown for the file being uploaded. It can be null
     * @return the view added for the upload
     */
    public AttachmentView addUploadingAttachment(String filePath) {
        // Shows a row at once, labelled with the given name or a generic uploading label, and
        // registers it under a fresh id so onCancel and the upload callbacks can find it.
        final AttachmentView attachmentView = new AttachmentView(getContext(), this);
        attachmentLayout.setVisibility(View.VISIBLE);
        attachmentDivider.setVisibility(View.VISIBLE);
        Attachment attachment = new Attachment();
        if (filePath != null) {
            attachment.setFileName(filePath);
        } else {
            attachment.setFileName(getContext().getResources().getString(R.string.composer_uploading_file));
        }

        attachmentView.setAttachment(attachment);
        attachmentLayout.addView(attachmentView);
        setChatStreamUploadingAttachmentView(attachmentView);
        return attachmentView;
    }

    /**
     * Starts the upload of an attachment through GroupDataService
     *
     * @param attachmentUri - Uri of the attachment
     */
    public void uploadAttachment(Uri attachmentUri) {
        // The view is registered here but not added to the layout; onUploadStarted adds it when it
        // is called with the same id.
        AttachmentView attachmentView = new AttachmentView(getContext(), this);
        setChatStreamUploadingAttachmentView(attachmentView);
        Intent intent = GroupDataService.createChatAttachmentDisplayNameIntent(getContext(), attachmentUri.toString(), attachmentView.getIdForThisView());
        getContext().startService(intent);
    }

    /**
     * When the upload begins, this shows the attachment view for it and starts fetching the attachment
     *
     * @param attachmentUri the Uri of the item we are uploading
     * @param fileName      the local file name of the thing we are uploading
     * @param id            the id of the view to indicate and update upload progress on
     */
    public void onUploadStarted(Uri attachmentUri, String fileName, long id) {
        Attachment fileAttachment = new Attachment();
        if (fileName != null) {
            fileAttachment.setFileName(fileName);
        } else {
            fileAttachment.setFileName(getContext().getResources().getString(R.string.composer_uploading_file));
        }

        fileAttachment.setUrl(attachmentUri);
        // For an id with no registered view, for example after clearComposer has emptied the map,
        // the method returns here and shows nothing.
        AttachmentView attachmentView = uploadViews.get(id);
        if (attachmentView == null) {
            return;
        }

        attachmentLayout.setVisibility(View.VISIBLE);
        attachmentDivider.setVisibility(View.VISIBLE);
        int iconResource = MediaUtils.iconForAttachment(fileAttachment);
        attachmentView.getLabel().setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
        attachmentLayout.addView(attachmentView);
        attachmentView.setAttachment(fileAttachment);
        // A null Uri skips the load, but the composer is still marked as uploading below.
        if (attachmentUri != null) {
            UrlLoader.getInstance().load(getContext(), attachmentUri.toString(), attachmentView.getIdForThisView());
        }
        // From here until every row is marked uploaded, readyToSend in updateButtons stays false.
        setUploading(true);
        updateButtons();
    }

    /**
     * Updates the progress on the current upload
     *
     * @param attachmentUri the Uri of the attachment being uploaded
     * @param progress      the upload progress in percent
     */
    public void updateUploadProgress(Uri attachmentUri, int progress) {
        // Rows are matched by comparing the hash of their URL with the given Uri's hash, skipping
        // finished rows, and only the first match is updated. For example, progress 42 sets that
        // row's text to "42%" and its bar to 42.
        for (AttachmentView uploadingView : uploadViews.values()) {
            if (uploadingView.getAttachment() != null && uploadingView.getAttachment().getUrl() != null
                    && uploadingView.getAttachment().getUrl().hashCode() == attachmentUri.hashCode() && !uploadingView.isUploaded()) {
                String text = progress + "%";
                uploadingView.setUploadingText(text);
                uploadingView.setProgressHorizontally(progress);
                break;
            }
        }
    }

    /**
     * Notifies components that the upload finished
     *
     * @param id           the view being updated
     * @param attachmentId the attachment Id generated from the system on upload
     */
    public void onUploadFinished(long id, String attachmentId) {
        AttachmentView uploadingView = uploadViews.get(id);

        if (uploadingView != null) {
            // A null attachment id means the upload failed: the row stays with a failure label and
            // nothing is added to the sendable lists.
            if (attachmentId == null) {
                if (!uploadCancelled) {
                    Toast.makeText(getContext(), R.string.network_fail, Toast.LENGTH_LONG).show();
                }
                uploadingView.setUploadingText(getContext().getResources().getString(R.string.chat_file_upload_failed));
            } else {
                // Both lists are guarded against duplicates, so a repeated finish for the same id
                // adds it only once.
                if (!getAttachmentIds().contains(attachmentId)) {
                    getAttachmentIds().add(attachmentId);
                }
                uploadingView.getAttachment().setId(attachmentId);
                uploadingView.setUploadingText(getContext().getResources().getString(R.string.chat_file_uploaded));

                if (!getUploadedAttachments().contains(uploadingView.getAttachment())) {
                    getUploadedAttachments().add(uploadingView.getAttachment());
                }
            }

            // remove element from list
            if (uploadingView.isCancelled()) {
                // A row cancelled before its upload finished loses the id and attachment just
                // recorded and is removed from the layout.
                getAttachmentIds().remove(attachmentId);
                getUploadedAttachments().remove(uploadingView.getAttachment());
                attachmentLayout.removeView(uploadingView);
            }

            // The row is marked uploaded in every outcome, so updateUploadState clears the
            // uploading flag once the last row finishes.
            uploadingView.setUploaded(true);
            updateUploadState();
        }
    }

    /**
     * Gives the attachment view a unique id taken from the current time
     * and registers it under that id
     */
    public void setChatStreamUploadingAttachmentView(AttachmentView attachmentToUpload) {
        // Milliseconds from the system clock serve as both the view's id and its key in
        // uploadViews.
        long id = System.currentTimeMillis();
        attachmentToUpload.setIdForThisView(id);
        uploadViews.put(id, attachmentToUpload);
    }


    /**
     * Cancels any edit already in progress and cancels any running uploads row by row, then clears
     * the composer and fills it from the given message.
     */
    public void startEditing(GroupRef chatMessage) {
        cancelPendingMessage();
        if (isUploading()) {
            for (Long id : uploadViews.keySet()) {
                onCancel(id);
            }
            setUploading(false);
        }
        clearComposer();

        if (group != null) {
            Group2 msgChatGrp = (Group2) chatMessage.getGroup();
            if (msgChatGrp != null) {
                // The suggestions adapter is rebuilt only when a group is already set and the
                // message belongs to a different group.
                if (group.getId() != msgChatGrp.getId()) {
                    setGroup((Group2) chatMessage.getGroup());
                }
            }
        }
        // Set after clearComposer, because clearComposer resets it to false.
        messagePending = true;
        this.chatMessage = chatMessage;

        //setting text in compose view
        String text = chatMessage.getSubtitle();
        if (!TextUtils.isEmpty(text)) {
            textInput.setText(text);
            textInput.setSelection(text.length());
        }

        //setting attachment in compose view..
        addUploadedAttachments(chatMessage.getSources());
        updateButtons();
    }

    /**
     * Attachment ids must parse as long, since each becomes both the view id and the key in
     * uploadViews. Ids already in attachmentIds are skipped, and new rows are marked uploaded with
     * empty text so they are not counted as pending.
     */
    public void addUploadedAttachments(List<Attachment> attachments) {
        if (attachments != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentDivider.setVisibility(View.VISIBLE);
            for (Attachment attachment : attachments) {
                if (!attachmentIds.contains(attachment.getId())) {
                    attachmentIds.add(attachment.getId());
                    uploadedAttachments.add(attachment);
                    AttachmentView attachmentView = new AttachmentView(getContext(), this);
                    attachmentView.setAttachment(attachment);
                    attachmentView.setIdForThisView(Long.parseLong(attachment.getId()));
                    attachmentView.setUploaded(true);
                    attachmentView.setUploadingText("");
                    int iconResource = MediaUtils.iconForAttachment(attachment);
                    attachmentView.getLabel().setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
                    attachmentLayout.addView(attachmentView);
                    uploadViews.put(Long.parseLong(attachment.getId()), attachmentView);
                }
            }
        }
        updateButtons();
    }

    /**
     * Worked cases: text "hi" with no upload running gives readyToSend, so send is visible and
     * enabled. No text or attachments while uploading gives only canSend, so send is visible but
     * disabled. Nothing at all with meetings cached shows the meeting icon instead of send.
     */
    public void updateButtons() {
        boolean hasText = textInput.getText().length() > 0;
        boolean hasAttachment = attachmentIds != null && attachmentIds.size() > 0;
        boolean hasContent = hasText || hasAttachment;
        boolean readyToSend = hasContent && !uploading;
        boolean canSend = hasContent || uploading;
        // In edit mode the save button replaces send and follows the same readiness rule.
        if (isMessagePending()) {
            sendButton.setVisibility(GONE);
            meetingIcon.setVisibility(GONE);
            editActionView.setVisibility(VISIBLE);
            saveEditButton.setEnabled(readyToSend);
            // Edit mode also gives the text field focus each time the buttons update.
            textInput.requestFocus();
        } else {
            sendButton.setEnabled(readyToSend);
            editActionView.setVisibility(GONE);
            if(readyToSend) {
                sendButton.setVisibility(VISIBLE);
                meetingIcon.setVisibility(GONE);
            } else if (canSend) {
                sendButton.setVisibility(VISIBLE);
                meetingIcon.setVisibility(GONE);
            } else if (hasMeetings()){
                sendButton.setVisibility(GONE);
                meetingIcon.setVisibility(VISIBLE);
            } else {
                sendButton.setVisibility(VISIBLE);
                meetingIcon.setVisibility(GONE);
            }
        }
    }

    private boolean hasMeetings() {
        // The meeting icon appears only when getMeetingsById is non-empty.
        return CacheManager.getInstance().getMeetingsById().size() > 0;
    }

    /**
     * Notifies editCancelListener only if an edit was in progress, clearing the flag first;
     * editCancelListener must be set in that case.
     */
    public void cancelPendingMessage() {
        if (messagePending) {
            messagePending = false;
            editCancelListener.onEditCancel(getChatMessage());
        }
    }

    /**
     * Empties the text and every attachment structure and leaves edit mode. Clearing the text
     * triggers updateButtons through the watcher, and it runs again at the end once messagePending
     * is false.
     */
    public void clearComposer() {
        attachmentLayout.removeAllViews();
        attachmentLayout.setVisibility(GONE);
        attachmentDivider.setVisibility(GONE);
        textInput.setText("");
        sendButton.setEnabled(false);
        attachmentIds.clear();
        uploadedAttachments.clear();
        uploadViews.clear();
        messagePending = false;
        updateButtons();
    }

    /**
     * A null group is stored, but the existing suggestions adapter stays in place.
     */
    public void setGroup(Group2 aGroup) {
        this.group = aGroup;
        if (group != null) {
            String type = "Group";
            ComposerSuggestionAdapter adapter = new ComposerSuggestionAdapter(getContext(),
                    android.R.layout.simple_dropdown_item_1line, type, aGroup);
            textInput.setAdapter(adapter);
        }
    }

    public List<Attachment> getUploadedAttachments() {
        return uploadedAttachments;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Only stores the flag; callers run updateButtons to reflect the change.
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }


}
