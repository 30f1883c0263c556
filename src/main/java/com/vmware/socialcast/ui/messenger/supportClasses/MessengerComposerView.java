/*
 * Builds the message composer from an inflated layout with a text field, an attachment button, a
 * send button and a meeting icon. Clicks on the three buttons go to whichever listener is set at
 * click time, and sending itself is left to that listener. Text edits and each attachment change
 * rerun updateSendButtonState. It uses the text, the three attachment fields and the cached
 * meetings to decide whether the send button or the meeting icon shows. Attaching an image or
 * external file puts a small preview on the attach button until clearSelection restores the
 * default icon.
 */
package com.vmware.socialcast.ui.messenger.supportClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.Conversation;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.utils.BadgeDrawables;

import java.io.IOException;
import java.io.InputStream;

public class MessengerComposerView extends LinearLayout {

    private ImageView attachButton;
    private Button sendButton;
    private EditText textInput;
    private ImageView meetingIcon;

    /**
     * Any one of these three being non-null counts as an attachment and enables sending, even with
     * empty text.
     */
    private Bitmap selectedImage;
    private Uri selectedImageUri;
    private FileAttachment externalAttachment;
    private Conversation conversation;

    private OnCameraClickListener cameraListener;
    protected OnMeetingClickListener meetingListener;
    protected OnSendButtonClickListener sendButtonListener;

    public Bitmap getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(Bitmap selectedImage) {
        this.selectedImage = selectedImage;
    }

    public Uri getSelectedImageUri() {
        return selectedImageUri;
    }

    public void setSelectedImageUri(Uri selectedImageUri) {
        this.selectedImageUri = selectedImageUri;
    }

    public FileAttachment getExternalAttachment() {
        return externalAttachment;
    }

    public void setExternalAttachment(FileAttachment externalAttachment) {
        this.externalAttachment = externalAttachment;
    }

    public String getText() {
        return textInput.getText().toString();
    }

    /**
     * Moves the cursor to the end, so typing continues after the inserted text.
     */
    public void setText(String text) {
        textInput.setText(text);
        textInput.setSelection(textInput.length());
    }

    public OnCameraClickListener getOnCameraClickListener() {
        return cameraListener;
    }

    public void setOnCameraClickListener(OnCameraClickListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public OnSendButtonClickListener getOnSendButtonClickListener() {
        return sendButtonListener;
    }

    public void setOnSendButtonClickListener(OnSendButtonClickListener sendActivityListener) {
        this.sendButtonListener = sendActivityListener;
    }

    public void setOnMeetingClickListener(OnMeetingClickListener startConferenceListener) {
        this.meetingListener = startConferenceListener;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public MessengerComposerView(Context context) {
        super(context);
        initViews(context);
    }

    public MessengerComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessengerComposerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The views must be found before updateSendButtonState runs, since it reads textInput,
     * sendButton and meetingIcon. The click handlers read the listener fields at click time, so
     * setters called after construction still take effect.
     */
    protected void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_groupchat_composer, this, true);

        attachButton = (ImageView) findViewById(R.id.composerAttachmentButton);
        sendButton = (Button) findViewById(R.id.composerSendButton);
        textInput = (EditText) findViewById(R.id.composerTextInput);
        meetingIcon = (ImageView) findViewById(R.id.meeting_icon);

        updateSendButtonState();

        attachButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraListener != null) {
                    cameraListener.onCameraClick();
                }
            }
        });
        meetingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meetingListener != null) {
                    meetingListener.onMeetingClick();
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendButtonListener != null) {
                    sendButtonListener.onSendButtonClick();
                }
            }
        });

        // Only afterTextChanged acts: each edit, including those made by setText and
        // clearComposer, rechecks the send button state.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
    }

    private boolean hasMeetings() {
        return CacheManager.getInstance().getMeetingsById().size() > 0 ? true : false;
    }

    /**
     * With text or any attachment, send is enabled and shown, and the meeting icon is hidden. With
     * nothing to send, the meeting icon replaces the send button if the cache holds at least one
     * meeting; otherwise the send button stays visible but disabled.
     */
    public void updateSendButtonState() {
        boolean hasText = textInput.getText().length() > 0;
        boolean hasFiles = selectedImage != null || externalAttachment != null || selectedImageUri != null;
        boolean enabled = hasText || hasFiles;
        sendButton.setEnabled(enabled);
        if (enabled) {
            sendButton.setVisibility(View.VISIBLE);
            meetingIcon.setVisibility(View.GONE);
        } else {
            if (hasMeetings()) {
                sendButton.setVisibility(View.GONE);
                meetingIcon.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                meetingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops all three attachment fields and restores the default attach icon; the text is left as
     * it is.
     */
    public void clearSelection() {
        selectedImage = null;
        selectedImageUri = null;
        externalAttachment = null;
        attachButton.setImageResource(R.drawable.chat_attach_default);
        updateSendButtonState();
    }

    /**
     * The uri is stored before decoding, so even if decoding yields null and no preview is set,
     * the uri alone enables sending. The stream is closed in finally whether or not decoding
     * throws, and an IOException from opening the stream goes to the caller.
     */
    public void attachImage(Uri imageUri) throws IOException {
        selectedImageUri = imageUri;

        InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri);

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }

        if (bitmap != null) {
            setPreviewImage(bitmap);
        }
        updateSendButtonState();
    }

    public void clearComposer() {
        textInput.setText("");
        clearSelection();
    }

    /**
     * The preview is a fixed drawable chosen by the file's source, not drawn from the file's
     * content: one source gets its own icon and every other source shares the second one.
     */
    public void attachExternalFile(FileAttachment file) {
        externalAttachment = file;
        Bitmap bitmap;
        if (FileAttachment.FileSource.AIRWATCH == file.getSource()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scl);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_onedrivedarkgrey_default);
        }
        setPreviewImage(bitmap);
        updateSendButtonState();
    }

    /**
     * Keeps the bitmap as selectedImage, then shows on the attach button a copy scaled with 36 dp,
     * converted to pixels, as both the width and height bound.
     */
    private void setPreviewImage(Bitmap bitmap) {
        selectedImage = bitmap;

        int constraint = (int) DisplayUtils.dpToPx(getContext(), 36.0F);
        Bitmap bmap = BadgeDrawables.scaleBitmap(bitmap, constraint, constraint);
        attachButton.setImageBitmap(bmap);
        bitmap.recycle();

        updateSendButtonState();
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    public interface OnMeetingClickListener {
        void onMeetingClick();
    }

    public interface OnSendButtonClickListener {
        void onSendButtonClick();
    }
}
