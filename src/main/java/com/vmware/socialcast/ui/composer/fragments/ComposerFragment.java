/*
 * Builds the screen for writing a new post, commenting on a cached message, or editing a message
 * or comment, and also takes in content shared from another app. onCreateView reads the arguments
 * bundle to choose the mode, then binds the editor, group banner, thanks button and attachment
 * buttons. Camera, document picker, group selector and link picker results come back through
 * onActivityResult. They land in attachedUris, attachedBitmaps or attachedFiles, with a matching
 * view in imageSlider or fileAttachmentLayout. Most adds and removes end in updateSendState, which
 * tells the SendStateListener whether anything can be sent. The host reads the text, group and
 * attachment lists through the public getters.
 */
package com.vmware.socialcast.ui.composer.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.R;
import com.vmware.ixlerio.account.AirwatchAttachmentWebActivity;
import com.vmware.ixlerio.account.OneDriveAttachmentPickerActivity;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FileAttachment;
import com.vmware.socialcast.model.Group;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupFlags;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.CredentialInvalidationReceiver;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.ixlerio.ui.composer.activities.ComposerGroupSelectorActivity;
import com.vmware.ixlerio.ui.composer.supportClasses.ComposerSuggestionAdapter;
import com.vmware.ixlerio.ui.composer.supportClasses.ComposerTextView;
import com.vmware.socialcast.ui.login.activities.LoginActivity;
import com.vmware.socialcast.ui.thanks.supportClasses.ThanksComposerBannerView;
import com.vmware.socialcast.ui.user.UserAvatarView;
import com.vmware.socialcast.ui.utils.BadgeDrawables;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.ui.utils.PermissionHelper;
import com.vmware.socialcast.ui.utils.TempImageFiles;
import com.vmware.socialcast.util.AttachmentValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ComposerFragment extends Fragment {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     * CAMERA_PERMISSION_REQUEST_ID is handed to PermissionHelper instead.
     */
    public static final int CAMERA_IMAGE_REQUEST_ID = 200;
    public static final int FILE_PICKER_REQUEST_ID = 150;
    public static final int AIRWATCH_FILE_PICKER_REQUEST_ID = 300;
    public static final int ONE_DRIVE_FILE_PICKER_REQUEST_ID = 400;
    public static final int CAMERA_PERMISSION_REQUEST_ID = 1;
    private static final int GROUP_REQUEST_ID = 350;

    /**
     * Cached message this composer targets. When null the composer writes a new post. When set, it
     * comments on or edits that message, which hides the group banner and the thanks button in
     * onCreateView.
     */
    private Message2 message;
    /**
     * Comment being edited, looked up from message by commentId. It is only set when the
     * UI_EDIT_SELECTED_COMMENT_ID argument is present.
     */
    DetailedFeedItem comment;
    private UserAvatarView avatarView;
    private ImageButton attachmentButton;
    private ImageButton sclAttachmentButton;
    private ThanksComposerBannerView thanksBanner;
    private ComposerTextView editor;
    private LinearLayout imageSlider;
    /**
     * Target group id, or null for no group. It is set from arguments or the group selector
     * result, and cleared by the dismiss button.
     */
    private String groupId;
    private LinearLayout groupBanner;
    private TextView groupLabel;
    private ImageButton groupDismissButton;
    private View divider;
    private ImageButton thanksButton;
    private ThanksListener thanksListener;
    /**
     * Source of the editor's dropdown suggestions. updateSuggestions switches its scope between a
     * group and no scope.
     */
    ComposerSuggestionAdapter suggestionAdapter;
    private ComposerListener listener;
    private String commentId;
    /**
     * Edit-mode flags. They choose the editor hint and whether existing sources are preloaded, and
     * they make cancelling a file row record the removed source.
     */
    private boolean editingMessage = false;
    private boolean editingComment = false;
    /**
     * Temporary file URI passed to the camera app as EXTRA_OUTPUT. It must still hold the same
     * value when the camera result arrives, because that result is read from here and not from the
     * returned intent.
     */
    private Uri cameraImageUri;
    /**
     * True once any share argument was found. It triggers handleSharedContent and makes the
     * blacklisted-file dialog finish the activity. It also unregisters the credential receiver in
     * onDestroyView.
     */
    private boolean sharingFromOtherApp = false;
    private ImageButton oneDriveAttachmentButton;
    /**
     * Activity captured in onCreateView. Most helpers use it, so they can only run after the view
     * has been created.
     */
    private Context context;

    /**
     * Full-size bitmaps of shown image thumbnails, one per thumbnail. removeImageThumbnail uses
     * the size of this list to decide when to hide the slider.
     */
    private final List<Bitmap> attachedBitmaps = new ArrayList<>();
    /**
     * Every attached local or existing URI, images and file rows alike. An entry is added before
     * its view is built and removed again if validation or decoding fails.
     */
    private final List<Uri> attachedUris = new ArrayList<>();
    /**
     * Link attachments from the two link pickers, plus any restored through restoreAttachments.
     */
    private final List<FileAttachment> attachedFiles = new ArrayList<>();
    /**
     * Existing message or comment sources that the user cancelled while editing, collected for the
     * host to act on.
     */
    private final List<Attachment> removedAttachments = new ArrayList<>();
    private LinearLayout fileAttachmentLayout;
    private ImageButton fileAttachmentButton;

    /**
     * Lowercase extensions that isImageUri treats as images. The instance initializer below fills
     * it.
     */
    private final List<String> imageExtensions = new ArrayList<>();
    /**
     * Most recent blacklisted-extension dialog, dismissed from its own OK button.
     */
    AlertDialog alertDialog = null;

    {
        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        imageExtensions.add("png");
        imageExtensions.add("gif");
    }

    /**
     * Returns the raw editor text, untrimmed. updateSendState does its own trimming.
     */
    public String getText() {
        return editor.getText().toString();
    }

    /**
     * Places the cursor after the inserted text. A null or empty text skips setSelection.
     */
    public void setText(String text) {
        editor.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editor.setSelection(text.length());
        }
    }

    /**
     * Shared-content inputs. readShareExtras fills them, and handleSharedContent consumes them
     * once during onCreateView.
     */
    private Uri singleImageShareUri;
    private Uri fileShareUri;
    private ArrayList<Uri> multipleImageShareUris;
    private ArrayList<Uri> multipleFileShareUris;
	private String shareText;

	/**
	 * Returns the live list rather than a copy, so callers see later attachments and removals.
	 */
	public List<Uri> getAttachedUris() {
        return attachedUris;
    }

    public List<FileAttachment> getAttachedFiles() {
        return attachedFiles;
    }

    public List<Attachment> getRemovedAttachments() {
        return removedAttachments;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Called by onThanksClicked right after the thanks button is hidden. The host may answer with
     * showThanksBanner or clearThanksBanner.
     */
    public interface ThanksListener {
        void onThanksRequested();
    }

    public void setThanksListener(ThanksListener thanksListener) {
        this.thanksListener = thanksListener;
    }

    /**
     * Stored by setListener. It declares no callbacks.
     */
    public interface ComposerListener {

    }

    public void setListener(ComposerListener listener) {
        this.listener = listener;
    }

    private SendStateListener sendStateListener;

    public void setSendStateListener(SendStateListener sendStateListener) {
        this.sendStateListener = sendStateListener;
    }

    /**
     * Receives the result of every updateSendState pass. canSend is true when there is trimmed
     * text or any attachment, unless a thanks badge is set and the text is empty.
     */
    public interface SendStateListener {
        void onSendStateChanged(boolean canSend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // The message keys are checked in this order and each overwrites message. If an
            // edit-comment id is also present, message ends up as that comment's parent.
            if (arguments.containsKey("UI_PARAMS_SELECTED_MESSAGE_ID")) {
                String selectedMessageId = arguments.getString("UI_PARAMS_SELECTED_MESSAGE_ID");
                message = CacheManager.getInstance().getMessagesById().get(selectedMessageId);
            }

            if (arguments.containsKey("UI_EDIT_SELECTED_MESSAGE_ID")) {
                String selectedMessageId = arguments.getString("UI_EDIT_SELECTED_MESSAGE_ID");
                message = CacheManager.getInstance().getMessagesById().get(selectedMessageId);
                editingMessage = true;
            }
            if (arguments.containsKey("UI_EDIT_SELECTED_COMMENT_ID")) {
                commentId = arguments.getString("UI_EDIT_SELECTED_COMMENT_ID");
                String selectedMessageId = arguments.getString("UI_EDIT_SELECTED_COMMENT_MESSAGE_ID");
                message = CacheManager.getInstance().getMessagesById().get(selectedMessageId);
                // This dereferences message, so UI_EDIT_SELECTED_COMMENT_MESSAGE_ID must resolve
                // in CacheManager's message cache.
                comment = message.findComment(commentId);
                editingComment = true;
            }

            if (arguments.containsKey("UI_PARAMS_SELECTED_GROUP_ID")) {
                groupId = arguments.getString("UI_PARAMS_SELECTED_GROUP_ID");
            }

            // Only records the share fields. The shared content is attached near the end of this
            // method, once the views exist.
            readShareExtras(arguments);
        }

        View result = inflater.inflate(R.layout.fragment_composer_composer, container, false);
        groupBanner = (LinearLayout) result.findViewById(R.id.composerGroupBanner);
        groupLabel = (TextView) result.findViewById(R.id.composerGroupLabel);
        groupDismissButton = (ImageButton) result.findViewById(R.id.composerGroupDismissButton);
        divider = (View) result.findViewById(R.id.divider_text_field_to_field);

        User2 currentUser = CacheManager.getInstance().getCurrentUser();
        avatarView = (UserAvatarView) result.findViewById(R.id.composerAvatarView);
        avatarView.setUser(currentUser);
        avatarView.setTapEnabled(false);
        suggestionAdapter = new ComposerSuggestionAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line);
        editor = (ComposerTextView) result.findViewById(R.id.composerEditor);
        // A threshold of 1 lets suggestions appear from the first typed character.
        editor.setThreshold(1);
        editor.setAdapter(suggestionAdapter);



        // Capitalize the first letter of each sentence
        editor.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.SENTENCES));


        // A reply or edit has no target group, so the group banner and its divider are hidden.
        if (message != null) {
            groupBanner.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        sclAttachmentButton = (ImageButton) result.findViewById(R.id.composerSCLAttachmentButton);
        attachmentButton = (ImageButton) result.findViewById(R.id.composerAttachmentButton);
        fileAttachmentButton = (ImageButton) result.findViewById(R.id.composerFileAttachmentButton);
        oneDriveAttachmentButton = (ImageButton) result.findViewById(R.id.composerOneDriveAttachmentButton);
        // Buttons are shown by account flags. A null account hides the image and file buttons. The
        // other two buttons keep the visibility the layout gives them, and the OneDrive button
        // then gets no click listener.
        GroupFlags currentAccount = CacheManager.getInstance().getCurrentAccount();
        if (currentAccount != null) {
            if (currentAccount.isPostEnabled()) {
                attachmentButton.setVisibility(View.VISIBLE);
                fileAttachmentButton.setVisibility(View.VISIBLE);
            }
            if(currentAccount.isCanAdminister()) {
                sclAttachmentButton.setVisibility(View.VISIBLE);
            }

            if(currentAccount.isCanLeave()) {
                oneDriveAttachmentButton.setVisibility(View.VISIBLE);
                oneDriveAttachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchOneDrivePicker();
                    }
                });
            }
        }
        else {
            attachmentButton.setVisibility(View.GONE);
            fileAttachmentButton.setVisibility(View.GONE);
        }
        thanksButton = (ImageButton) result.findViewById(R.id.composerThanksButton);
        imageSlider = (LinearLayout) result.findViewById(R.id.composerImageSlider);
        fileAttachmentLayout = (LinearLayout) result.findViewById(R.id.composerFileAttachmentLayout);


        // The thanks button stays only for new posts by accounts flagged as external contributors.
        // With a null account the second check is skipped, and the layout's visibility stands.
        if (message != null) {
            thanksButton.setVisibility(View.GONE);
        }
        if (CacheManager.getInstance().getCurrentAccount() != null
                && !CacheManager.getInstance().getCurrentAccount().isExternalContributor()) {
            thanksButton.setVisibility(View.GONE);
        }

        // A preset group fills the label when it is cached and scopes suggestions to that group.
        // An archived group hides thanks. The GONE call after VISIBLE leaves the dismiss button
        // hidden, so a preset group cannot be cleared here.
        if (groupId != null) {
            Group2 group = CacheManager.getInstance().getGroupsById().get(groupId);
            if (group != null) {
                groupLabel.setText(group.getName());
            }
            groupBanner.setVisibility(View.VISIBLE);
            groupDismissButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            groupDismissButton.setVisibility(View.GONE);
            updateSuggestions("Group", group);
            if (group != null && group.isArchived()) {
                thanksButton.setVisibility(View.GONE);
            }
        } else {
            // Only without a preset group does the label open the group selector. Its result is
            // handled under GROUP_REQUEST_ID.
            groupLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGroupSelector();
                }
            });
        }

        // Later assignments win, so the hint precedence is: editing a comment, then editing a
        // message, then adding a comment.
        if (message != null) {
            editor.setHint(R.string.action_add_comment);
        }

        if (editingMessage) {
            editor.setHint(R.string.action_edit_message);
        }

        if (editingComment) {
            editor.setHint(R.string.action_edit_comment);
        }

        thanksBanner = (ThanksComposerBannerView) result.findViewById(R.id.composerThanksBanner);
        // Dismissing clears the group, restores the default label and drops the suggestion scope.
        // It shows thanks again for external contributors without checking message or archive
        // state.
        groupDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupId = null;
                groupLabel.setText(R.string.to_default);
                groupDismissButton.setVisibility(View.GONE);
                if (CacheManager.getInstance().getCurrentAccount() != null
                        && CacheManager.getInstance().getCurrentAccount().isExternalContributor()) {
                    thanksButton.setVisibility(View.VISIBLE);
                }
                updateSuggestions(null, null);
            }
        });

        // Uses the camera when some activity handles ACTION_IMAGE_CAPTURE, and otherwise falls
        // back to the generic file picker. Without the CAMERA permission it requests it first, and
        // onRequestPermissionsResult launches the camera once it is granted.
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canHandleIntent(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    if (permissionHelper.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                        launchCamera();
                    } else {
                        permissionHelper.requestPermissionFromFragment(ComposerFragment.this,
                                Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_ID);
                    }
                } else {
                    launchFilePicker();
                }
            }
        });

        sclAttachmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchAirwatchPicker();
            }
        });

        fileAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchFilePicker();
            }
        });
        thanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onThanksClicked();
            }
        });

        // Every text change re-evaluates whether sending is allowed.
        editor.setTextChangeListener(new ComposerTextView.TextChangeListener() {
            @Override
            public void onTextChanged() {
                updateSendState();
            }
        });

        // Existing sources are loaded before shared content, so in a combined case shared items
        // follow them in attachedUris.
        if(editingMessage) {
            loadMessageAttachments();
        }

        if(editingComment) {
            loadCommentAttachments();
        }

        if (sharingFromOtherApp) {
            handleSharedContent();
        }

        return result;
    }

    /**
     * Both link pickers must return "link" and "fileName" extras, which onActivityResult turns
     * into a FileAttachment.
     */
    private void launchAirwatchPicker() {
        Intent intent = new Intent(getActivity(), AirwatchAttachmentWebActivity.class);
        startActivityForResult(intent, AIRWATCH_FILE_PICKER_REQUEST_ID);
    }

    private void launchOneDrivePicker() {
        Intent intent = new Intent(getContext(), OneDriveAttachmentPickerActivity.class);
        startActivityForResult(intent, ONE_DRIVE_FILE_PICKER_REQUEST_ID);

    }

    /**
     * Prefills the editor with the comment's subtitle and adds one file row per existing source.
     * Rows go through attachUriWithName, so existing images show as file rows rather than
     * thumbnails, and each row still faces validateAttachment.
     */
    private void loadCommentAttachments() {
        if (comment != null) {
            setText(comment.getSubtitle());
            List<Attachment> attachments = comment.getSources();
            for (Attachment attachment : attachments) {
                attachUriWithName(attachment.getUrl(), null);
            }
        }
    }

    /**
     * Same as the comment version but for the edited message. It relies on message having been
     * found in the cache.
     */
    private void loadMessageAttachments() {
        setText(message.getSubtitle());
        List<Attachment> attachments = message.getSources();
        for (Attachment attachment : attachments) {
            attachUriWithName(attachment.getUrl(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (avatarView.getUser() == null) {
            User2 currentUser = CacheManager.getInstance().getCurrentUser();
            avatarView.setUser(currentUser);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: text of two spaces with no attachments trims to an empty string, so sending is
     * disabled. Adding one file row enables it. A set thanks badge with empty text disables it
     * again, whatever is attached.
     */
    private void updateSendState() {
        String trimmed = editor.getText().toString().trim();
        boolean sendEnabled = trimmed.length() > 0 || attachedBitmaps.size() > 0 || attachedUris.size() > 0
                || attachedFiles.size() > 0;
        if (message == null) {
            sendEnabled = trimmed.length() > 0 || attachedBitmaps.size() > 0 || attachedUris.size() > 0
                    || attachedFiles.size() > 0;
        } else {
            sendEnabled = trimmed.length() > 0 || attachedBitmaps.size() > 0 || attachedUris.size() > 0
                    || attachedFiles.size() > 0;
        }
        // A thanks badge cannot be sent without text
        if (thanksBanner.getBadge() != null && trimmed.length() == 0) {
            sendEnabled = false;
        }
        if (sendStateListener != null) {
            sendStateListener.onSendStateChanged(sendEnabled);
        }
    }

    /**
     * The extra tells the selector that a thanks badge is pending.
     */
    private void openGroupSelector() {
        Intent intent = new Intent(context, ComposerGroupSelectorActivity.class);
        if (thanksBanner.getBadge() != null) {
            intent.putExtra("UI_THANKS_SENDING_IN_PROGRESS", true);
        }
        startActivityForResult(intent, GROUP_REQUEST_ID);
    }

    /**
     * Actions are matched by comparing the tapped label with the delete and view strings, so those
     * two strings must differ. A null thumbnail gives an empty menu. View opens the thumbnail's
     * URI with its stored MIME type via ACTION_VIEW.
     */
    private void showAttachmentMenu(final AttachmentThumbnail thumbnail) {
        final List<CharSequence> items = new ArrayList<>();
        if (thumbnail != null) {
            items.add(getString(R.string.composer_delete_photo));
            items.add(getString(R.string.composer_view));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.composer_picture));
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String selection = items.get(item).toString();
                if (getString(R.string.composer_delete_photo).equals(selection)) {
                    removeImageThumbnail(thumbnail);
                } else if (getString(R.string.composer_view).equals(selection)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(thumbnail.getUri(), thumbnail.getMimeType());
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True when PackageManager finds at least one activity accepting the action with the default
     * category.
     */
    private boolean canHandleIntent(String intentName) {
        Intent intent = new Intent(intentName);
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * The temp URI is created and passed as EXTRA_OUTPUT before launching, so the full image is
     * written there. onActivityResult then attaches cameraImageUri instead of reading the result
     * intent.
     */
    private void launchCamera() {
        cameraImageUri = TempImageFiles.createTempImageUri(getActivity());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST_ID);
    }

    private void launchFilePicker() {
        launchPicker("*/*", R.string.composer_attach_a_file, ComposerFragment.FILE_PICKER_REQUEST_ID);
    }

    /**
     * From KitKat on, ACTION_OPEN_DOCUMENT is used with persistable read grants, which lets
     * attachPickedUri take a persistable permission. Older versions use ACTION_GET_CONTENT.
     * CATEGORY_OPENABLE limits results to streams that can be opened, and the chooser shows the
     * given prompt.
     */
    @SuppressLint("InlinedApi")
    private void launchPicker(String mimeType, int prompt, int requestId) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        startActivityForResult(Intent.createChooser(intent, getString(prompt)), requestId);
    }

    /**
     * The URI is recorded before decoding, so each failure path can take it back out. A null
     * bitmap, which happens for non-image data or a caught OutOfMemoryError, falls back to a file
     * row. An IOException from opening or closing the stream removes the URI and attaches nothing.
     */
    public void attachUri(Uri imageUri){
        if (imageUri != null) {
            try {
                attachedUris.add(imageUri);
                InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(imageStream);
                } catch (OutOfMemoryError ignored) {
                } finally {
                    imageStream.close();
                }
                if (bitmap == null) {
                    addFileAttachmentView(imageUri,null);
                } else {
                    addImageThumbnail(bitmap, imageUri);
                    bitmap.recycle();
                }
            } catch (IOException e) {
                attachedUris.remove(imageUri);
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the URI and then builds its row. The row's validation may remove the URI again.
     */
    private void attachUriWithName(Uri uri, String name) {
        attachedUris.add(uri);
        addFileAttachmentView(uri,name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_IMAGE_REQUEST_ID:
                    attachUri(cameraImageUri);
                    break;
                case FILE_PICKER_REQUEST_ID:
                    Uri pickedUri = data.getData();
                    if (pickedUri != null) {
                        attachPickedUri(pickedUri);
                    }
                    break;
                case GROUP_REQUEST_ID:
                    groupId = data.getExtras().getString("UI_PARAMS_SELECTED_GROUP_ID");
                    Group2 group = CacheManager.getInstance().getGroupsById().get(groupId);
                    if (group != null) {
                        groupLabel.setText(group.getName());
                        groupDismissButton.setVisibility(View.VISIBLE);
                        if (group.isArchived()) {
                            thanksButton.setVisibility(View.GONE);
                        }
                        updateSuggestions("Group", group);
                    }
                    break;
                case AIRWATCH_FILE_PICKER_REQUEST_ID:
                case ONE_DRIVE_FILE_PICKER_REQUEST_ID:
                    // Both link pickers need "link" and "fileName". The request code picks the
                    // FileSource recorded on the attachment.
                    if (data == null || !data.hasExtra("link") || !data.hasExtra("fileName")) {
                        return;
                    }
                    FileAttachment attachment = null;
                    if (requestCode == AIRWATCH_FILE_PICKER_REQUEST_ID) {
                        attachment = new FileAttachment(FileAttachment.FileSource.AIRWATCH);
                    }
                    else if (requestCode == ONE_DRIVE_FILE_PICKER_REQUEST_ID) {
                        attachment = new FileAttachment(FileAttachment.FileSource.ONEDRIVE);
                    }

                    attachment.setLink(data.getStringExtra("link"));
                    attachment.setFileName(data.getStringExtra("fileName"));
                    attachLink(attachment);

            }
        }
    }

    /**
     * Image-like URIs get a thumbnail. Other URIs first try to keep persistable read access, where
     * failures are ignored because not every provider grants it. They are then shown under the
     * display name that MediaUtils resolves.
     */
    private void attachPickedUri(Uri pickedUri) {
        if (isImageUri(pickedUri)) {
            attachUri(pickedUri);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    context.getContentResolver().takePersistableUriPermission(pickedUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignore) {
                }
            }

            String retrievedFileName = MediaUtils.getFileName(getContext(), pickedUri);
            attachUriWithName(pickedUri,retrievedFileName);
        }
    }

    /**
     * The link string is parsed into a Uri only to build and label the row. The attachment itself
     * is kept in attachedFiles.
     */
    private void attachLink(FileAttachment attachment) {
        attachedFiles.add(attachment);
        addFileAttachmentView(Uri.parse(attachment.getLink()), attachment.getFileName());
    }

    /**
     * Maps the provider's MIME type to a lowercase extension, for example "image/png" to "png". It
     * returns null when the provider reports no type. The caught NullPointerException covers
     * MimeTypeMap having no extension for the type.
     */
    private String getMimeExtension(Uri uri) {
        String extension = null;
        try {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                extension = mime.getExtensionFromMimeType(type).toLowerCase(Locale.getDefault());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return extension;
    }

    /**
     * The extension from AttachmentValidator is tried first, then the provider's MIME type.
     * Example: a content URI with no extension but type image/png is still treated as an image.
     */
    private boolean isImageUri(Uri uri) {
        String extension = AttachmentValidator.getExtension(context,uri);
        if (!imageExtensions.contains(extension)) {
            extension = getMimeExtension(uri);
            return extension != null && imageExtensions.contains(extension);
        }
        return true;

    }

    /**
     * The row is inflated without being attached, so it is added to the layout only after
     * validation passes. Its cancel button removes the URI and the row, records the source as
     * removed in edit mode, and refreshes send state.
     */
    private void addFileAttachmentView(final Uri uri,String name) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.composer_file_attachment,
                fileAttachmentLayout, false);

        TextView title = (TextView) view.findViewById(R.id.fileAttachmentTitleTextView);
        ImageButton cancel = (ImageButton) view.findViewById(R.id.cancelFileAttachment);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachedUris.remove(uri);
                fileAttachmentLayout.removeView(view);
                if(editingMessage) {
                    removeMessageAttachment(uri);
                }
                if(editingComment) {
                    removeCommentAttachment(uri);
                }
                updateSendState();
            }
        });
        if(validateAttachment(uri)) {
            // With no name given, the URI's last path segment is shown, and the icon is chosen
            // from that text's extension.
            if(TextUtils.isEmpty(name)) {
                name = uri.getLastPathSegment();
            }
            title.setText(name);
            title.setCompoundDrawablesWithIntrinsicBounds(MediaUtils.iconForExtension(MediaUtils.getFileExtension(name)), 0, 0, 0);
            fileAttachmentLayout.addView(view);
            updateSendState();
        } else {
            attachedUris.remove(uri);
        }
    }

    /**
     * Check if file attachment valid.
     * @return true if attached files is supported, false otherwise.
     */
    private boolean validateAttachment(Uri uri) {
        // Size is checked before the extension list, so an oversized file with a blacklisted
        // extension only gets the toast.
        if(AttachmentValidator.isTooLarge(uri,context)) {
            Toast.makeText(context
                    , context.getString(R.string.composer_file_too_large)
                    , Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        else if(AttachmentValidator.isBlacklisted(uri, context)) {
            showBlacklistedDialog(uri);
            return false;
        }
        return true;

    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. In share mode, OK also finishes
     * the hosting activity. Each call replaces alertDialog with the new dialog.
     */
    private void showBlacklistedDialog(Uri uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(String.format(context.getString(R.string.blacklisted_extension), AttachmentValidator.getExtension(context,uri)))
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                if(sharingFromOtherApp) {
                                    getActivity().finish();
                                }
                            }
                        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    // Removes the last source matching the uri and remembers it as removed
    private void removeMessageAttachment(Uri uri) {
        // When no source matches, removed stays null and nothing is added to removedAttachments.
        Attachment removed = null;
        for (Attachment attachment: message.getSources()) {
            if (uri.equals(attachment.getUrl())) {
                removed = attachment;
            }
        }

        message.getSources().remove(removed);
        if (removed != null) {
            removedAttachments.add(removed);
        }
    }

    /**
     * Mirrors removeMessageAttachment for the edited comment's sources. Only the last matching
     * source is removed, so an earlier duplicate with the same URL stays.
     */
    private void removeCommentAttachment(Uri uri) {
        Attachment removed = null;
        for (Attachment attachment: comment.getSources()) {
            if (uri.equals(attachment.getUrl())) {
                removed = attachment;
            }
        }

        comment.getSources().remove(removed);
        if (removed != null) {
            removedAttachments.add(removed);
        }
    }

    private void addImageThumbnail(Bitmap bitmap, Uri uri) {
        // The thumbnail is a 70dp square. At a density of 2.0 that gives 140 by 140 pixels, while
        // the right margin of 15 is in raw pixels.
        int size = (int) DisplayUtils.dpToPx(context, 70.0F);
        Bitmap scaledBitmap = BadgeDrawables.scaleBitmap(bitmap, size, size);
        final AttachmentThumbnail imageView = new AttachmentThumbnail(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = 15;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.stream_attachment_button_selector);

        imageView.setImageBitmap(scaledBitmap);
        // The scaled copy is displayed, but the original bitmap and URI are stored on the view so
        // removeImageThumbnail can drop the same entries from attachedBitmaps and attachedUris.
        imageView.setBitmap(bitmap);
        imageView.setUri(uri);
        String extension = getMimeExtension(uri);
        if (extension != null) {
            imageView.setMimeType("image/" + extension);
        } else {
            imageView.setMimeType("image/*");
        }

        imageSlider.addView(imageView);
        attachedBitmaps.add(bitmap);
        imageSlider.setVisibility(View.VISIBLE);
        updateSendState();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentMenu(imageView);
            }
        });
    }

    /**
     * The slider is hidden once no image bitmaps remain, while file rows are unaffected.
     */
    private void removeImageThumbnail(AttachmentThumbnail imageView) {
        attachedBitmaps.remove(imageView.getBitmap());
        attachedUris.remove(imageView.getUri());
        imageSlider.removeView(imageView);
        if (attachedBitmaps.size() == 0) {
            imageSlider.setVisibility(View.GONE);
        }
        updateSendState();
    }

    /**
     * The button is hidden first. It comes back only through clearThanksBanner or the group
     * dismiss button.
     */
    private void onThanksClicked() {
        thanksButton.setVisibility(View.GONE);
        if (thanksListener != null) {
            thanksListener.onThanksRequested();
        }
    }

    /**
     * updateSendState is not called here, so the badge's need for text takes effect on the next
     * text or attachment change.
     */
    public void showThanksBanner(ArrayList<User2> users, Group badge) {
        thanksBanner.bind(users, badge);
        thanksBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Thanks is offered again only for new posts by external contributors. Clearing the badge
     * removes updateSendState's rule that a badge needs text.
     */
    public void clearThanksBanner() {
        if (message == null && CacheManager.getInstance().getCurrentAccount() != null
                && CacheManager.getInstance().getCurrentAccount().isExternalContributor()) {
            thanksButton.setVisibility(View.VISIBLE);
        }
        thanksBanner.setVisibility(View.GONE);
        thanksBanner.setBadge(null);
    }

    public boolean isSendBlocked() {
        return false;
    }

    /**
     * Each key independently turns on share mode, so several can combine, for example shared text
     * together with multiple images.
     */
    private void readShareExtras(Bundle arguments) {
        if (arguments.containsKey("UI_SHARE_SINGLE_IMAGE_OTHER_APP_URI")) {
            singleImageShareUri = arguments.getParcelable("UI_SHARE_SINGLE_IMAGE_OTHER_APP_URI");
            sharingFromOtherApp = true;
        }

        if (arguments.containsKey("UI_FILE_SHARE_FROM_OTHER_APP_URI")) {
            fileShareUri = arguments.getParcelable("UI_FILE_SHARE_FROM_OTHER_APP_URI");
            sharingFromOtherApp = true;
        }

        if (arguments.containsKey("UI_SHARE_MULTIPLE_IMAGE_OTHER_APP_URI")) {
            multipleImageShareUris = arguments.getParcelableArrayList("UI_SHARE_MULTIPLE_IMAGE_OTHER_APP_URI");
            sharingFromOtherApp = true;
        }
        
         if (arguments.containsKey("UI_MULTIPLE_FILE_SHARE_FROM_OTHER_APP_URI")) {
            multipleFileShareUris = arguments.getParcelableArrayList("UI_MULTIPLE_FILE_SHARE_FROM_OTHER_APP_URI");
            sharingFromOtherApp = true;
        }

        if (arguments.containsKey("UI_SHARE_TEXT_OTHER_APP")) {
            shareText = arguments.getString("UI_SHARE_TEXT_OTHER_APP");
            sharingFromOtherApp = true;

        }
    }

    /**
     * If the session cannot be restored, the login screen is started but the shared items are
     * still attached. Shared text is set last and replaces any editor content.
     */
    private void handleSharedContent() {
        if (!SessionManager.getInstance().restoreSession(getActivity())) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        }

        if (singleImageShareUri != null) {
            attachUri(singleImageShareUri);
        }
        if (fileShareUri != null) {
            attachUriWithName(fileShareUri, null);
        }
        if (multipleImageShareUris != null) {
            attachUris(multipleImageShareUris);
        }

        if (multipleFileShareUris != null) {
            attachUrisWithoutName(multipleFileShareUris);
        }

        if (shareText != null) {
            setText(shareText);
        }
    }

    /**
     * Each shared image goes through attachUri, so a URI that cannot be decoded becomes a file row
     * instead.
     */
    private void attachUris(ArrayList<Uri> multipleImageShareUris) {
        for (Uri imageUri : multipleImageShareUris) {
            attachUri(imageUri);
        }
    }

    /**
     * Shared files are attached without names, so their rows show each URI's last path segment.
     */
    private void attachUrisWithoutName(ArrayList<Uri> multipleFileShareUris) {
        for (Uri fileUri : multipleFileShareUris) {
            attachUriWithName(fileUri, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if(sharingFromOtherApp) {
                CredentialInvalidationReceiver.unregister(getActivity());
            }
        }
        catch(Exception e) {

        }
    }

    public LinearLayout getFileAttachmentLayout() {
        return fileAttachmentLayout;
    }

    public LinearLayout getImageSlider() {
        return imageSlider;
    }

    /**
     * URIs already in attachedUris are skipped, and the rest go through attachPickedUri, so image
     * versus file is decided again. Example: restoring [a, b] when a is attached adds only b. Link
     * attachments are skipped when attachedFiles already contains an equal one.
     */
    public void restoreAttachments(List<Uri> imageUris, List<FileAttachment> fileAttachments) {
        if(imageUris != null) {
            for (Uri uri : imageUris) {
                if (!attachedUris.contains(uri)) {
                    attachPickedUri(uri);
                }
            }
        }

        if(fileAttachments != null) {
            for (FileAttachment fileAttachment : fileAttachments) {
                if (!attachedFiles.contains(fileAttachment)) {
                    attachLink(fileAttachment);
                }
            }
        }
    }

    /**
     * Passing null for both removes any group scope from suggestions.
     */
    private void updateSuggestions(String scope, Message searchScope) {
        suggestionAdapter.setScopeId(scope);
        suggestionAdapter.setSearchScope(searchScope);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper permissionHelper = new PermissionHelper();
        if (permissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults)) {
            launchCamera();
        }
    }

    /**
     * Thumbnail widget placed in imageSlider that carries the URI, full-size bitmap and MIME type
     * of one attached image. showAttachmentMenu and removeImageThumbnail read these back.
     */
    class AttachmentThumbnail extends android.support.v7.widget.o {

        private String mimeType;

        public AttachmentThumbnail(Context context) {
            super(context);
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private Uri uri;
        private Bitmap bitmap;
    }
}
