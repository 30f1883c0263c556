/*
 * Shows one attachment's file name and type icon in a row. When the row is tapped, the shared
 * AttachmentManager opens that attachment from the host activity, with any menu anchored to the
 * tapped view. setAttachment fills the row and should run before any tap, since the click handler
 * reads the attachment field at click time. The message and comment are only stored for callers to
 * read back.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.ui.utils.MediaUtils;

public class FileAttachmentView extends LinearLayout {

  private Attachment attachment;
  private Stream message;
  private Comment comment;
  private final TextView label;
  private final Activity activity;
  private ImageView icon;



  public FileAttachmentView(final Activity activity) {
    super(activity);

    this.activity = activity;

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated straight into this view, so the label and icon below are found among
    // its own children.
    inflater.inflate(R.layout.view_stream_file_attachment, this, true);

    label = (TextView) findViewById(R.id.attachmentLabel);
    icon = (ImageView) findViewById(R.id.attachmentIcon);

    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        AttachmentManager.MenuAnchor anchor = new AttachmentManager.MenuAnchor(view);
        AttachmentManager.getInstance().openAttachment(FileAttachmentView.this.activity, attachment, anchor);
      }
    });
  }

  public void setAttachment(Attachment attachment) {
    this.attachment = attachment;
    label.setText(attachment.getFileName());
    // The icon is skipped when the inflated layout has no view with that id.
    if (icon != null) {
      int resourceId = MediaUtils.iconForAttachment(attachment);
      icon.setImageResource(resourceId);
    }
  }

  public Stream getMessage() {
    return message;
  }

  public void setMessage(Stream message) {
    this.message = message;
  }

  public Comment getComment() {
    return comment;
  }

  public void setComment(Comment comment) {
    this.comment = comment;
  }

  public Attachment getAttachment() {
    return attachment;
  }

}
