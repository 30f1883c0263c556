/*
 * Shows one file upload: a label with the file name and a type icon, a progress text and bar, and
 * a cancel button. The owner creates it with a CancelListener, tags it with setIdForThisView,
 * reports progress through setProgressHorizontally and setUploadingText, and finally calls
 * setUploaded to hide the bar. Pressing cancel marks the view cancelled and passes the stored id
 * to the listener, so the id must be set before the user can tap.
 */
package com.vmware.socialcast.ui.group.supportClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.ui.utils.MediaUtils;

public class AttachmentView extends LinearLayout {

  private final TextView label;
  private final TextView progressText;
  private ImageButton cancelButton;
  private final Context context;
  private CancelListener cancelListener;
  private boolean cancelled;
  private ProgressBar progressBar;
  private Attachment attachment;
  private boolean uploaded;
  /**
   * Defaults to 0 until setIdForThisView is called.
   */
  private long viewId;

  public Attachment getAttachment() {
    return attachment;
  }

  /**
   * The attachment must be non-null; its icon from MediaUtils is placed to the left of the label
   * text.
   */
  public void setAttachment(Attachment attachment) {
    this.attachment = attachment;
      label.setText(attachment.getFileName());
      label.setCompoundDrawablesWithIntrinsicBounds(MediaUtils.iconForAttachment(attachment), 0, 0, 0);
  }

  public AttachmentView(Context context, CancelListener cancelListener) {
    super(context);
    this.context = context;
    this.cancelListener = cancelListener;

    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
    // which is why findViewById on this works in the lines that follow.
    inflater.inflate(R.layout.view_chat_stream_file_upload, this, true);
    label = (TextView) findViewById(R.id.chatAttachmentLabel);
    progressText = (TextView) findViewById(R.id.chatAttachmentProgess);
    cancelButton = (ImageButton) findViewById(R.id.chatAttachmentCancel);
    cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // The flag is set before the listener runs, so the listener already sees isCancelled()
          // as true; nothing resets it afterwards.
          cancelled = true;
          AttachmentView.this.cancelListener.onCancel(viewId);
        };
      });
    progressText.setText(this.context.getResources().getString(R.string.composer_uploading_file));
    progressBar = (ProgressBar) findViewById(R.id.attachmentprogressBar);
    progressBar.setVisibility(View.VISIBLE);
  }

  public boolean isCancelled() {
    return cancelled;
  }


  public void setUploadingText(CharSequence chars) {
    progressText.setText(chars);
  }

  /**
   * The value is measured against the bar's maximum as defined in the inflated layout.
   */
  public void setProgressHorizontally(int progress) {
    progressBar.setProgress(progress);
  }

  public void setIdForThisView(long id) {
    this.viewId = id;
  }

  public long getIdForThisView() {
    return viewId;
  }

  /**
   * @return the uploaded
   */
  public boolean isUploaded() {
    return uploaded;
  }

  /**
   * @param uploaded the uploaded to set
   */
  public void setUploaded(boolean uploaded) {
    this.uploaded = uploaded;
    // The bar is hidden whatever value is passed, false included.
    progressBar.setVisibility(View.INVISIBLE);
  }

  public TextView getLabel() {
    return label;
  }


  public interface CancelListener {
    void onCancel(long viewId);
  }

}
