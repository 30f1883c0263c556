/*
 * Renders one profile photo tile from an Attachment and opens it in the gallery when tapped.
 * Recycled tiles reuse the ImageView cached in the ViewHolder tag. The image is loaded through
 * Glide from the attachment's image URI.
 */
package com.vmware.ixlerio.ui.user.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import java.util.ArrayList;
import java.util.List;

public class UserProfilePhotoRenderer extends ActivityRenderer {

    @Override
    public View render(final Object dataItem, int position, View convertView) {
        ViewHolder holder;
        final Attachment attachment = (Attachment) dataItem;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_user_photo, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.userProfilePhotoView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no URI the drawable is cleared, so a recycled tile does not keep showing the photo
        // of the attachment it held before.
        if(attachment.getImageUri() != null) {
            Glide.with(getContext())
                    .load(attachment.getImageUri())
                    .d()
                    .into(holder.photoView);
        } else {
            holder.photoView.setImageDrawable(null);
        }
        // The listener is replaced on every render because it captures this render's attachment.
        // Without that, a recycled row would open the attachment it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery receives a one-item list holding only this attachment, so it opens
                // on that photo with nothing else to page to.
                final List<Attachment> attachments = new ArrayList<Attachment>();
                attachments.add(attachment);
                AttachmentManager.getInstance().openGallery(attachments,attachment,getContext());

            }
        });

        return convertView;
    }

    static class ViewHolder {

        public ImageView photoView;

    }
}
