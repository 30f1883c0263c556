/*
 * Renders the header row of a message's detail view. On first use it inflates the layout, builds a
 * MessageViewHolder with the broadcast banner, and adds image and file attachment views. On every
 * call it binds the message through the base class's bindMessage and then embeds any shared
 * message with renderView. The row's tag carries the holder between binds.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.stream.supportClasses.DetailCommentActionView;
import com.vmware.ixlerio.ui.stream.supportClasses.DetailMessageStatisticView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageRecipientView;
import com.vmware.socialcast.ui.user.UserLabelView;

import java.util.List;

public class DetailMessageRenderer extends MessageRendererBase {


    @Override
    public View render(Object result, int position, View rowView) {

        // splitAttachments always returns photos at index 0 and all other attachments at index 1.
        final Message2 message = (Message2) result;
        final List<List<Attachment>> splitAttachments = splitAttachments(message);
        final List<Attachment> images = splitAttachments.get(0);
        final List<Attachment> files = splitAttachments.get(1);

        MessageViewHolder holder;

        // Only a freshly inflated row gets image and file views; a reused row keeps the views it
        // was built with, while bindMessage still sets their visibility from this message's lists.
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.renderer_stream_detail_message, null);

            holder = new MessageViewHolder();
            holder.bannerContainer = (LinearLayout) rowView.findViewById(R.id.detailBannerView);
            // The banner layout is inflated directly into its container (attachToRoot true);
            // bindMessage later shows or hides the whole container.
            inflater.inflate(R.layout.view_stream_message_broadcast_banner, holder.bannerContainer, true);

            holder.textView = (TextView) rowView.findViewById(R.id.detailTextView);
            holder.titleView = (TextView) rowView.findViewById(R.id.detailTitleTextView);
            holder.htmlView = (SCTextHTMLView) rowView.findViewById(R.id.detailTextWebView);
            holder.avatarFrame = (FrameLayout) rowView.findViewById(R.id.user_avatar_frame);
            holder.userLabel = (UserLabelView) rowView.findViewById(R.id.detailLabelView);
            // The user label is given the activity once, when the row is built.
            holder.userLabel.setActivityContext(activity);
            holder.recipientView = (StreamMessageRecipientView) rowView.findViewById(R.id.detailRecipientView);
            holder.statisticView = (DetailMessageStatisticView) rowView.findViewById(R.id.detailMessageStasticView);
            holder.actionView = (DetailCommentActionView) rowView.findViewById(R.id.detailActionView);
            holder.imageSlider = (HorizontalScrollView) rowView.findViewById(R.id.detailImageSlider);
            if (images.size() > 0) {
                addImages(holder.imageSlider, message, images);
            }
            holder.attachmentContainer = (LinearLayout) rowView.findViewById(R.id.detailFileAttachmentContainer);
            if (files.size() > 0) {
                addFileAttachments(holder.attachmentContainer, message, files);
            }
            holder.extensionView = (RelativeLayout) rowView.findViewById(R.id.detailExtensionView);
            holder.sharedContainer = (FrameLayout) rowView.findViewById(R.id.sharedMessage);
            rowView.setTag(holder);

        } else {
            holder = (MessageViewHolder) rowView.getTag();
        }

        // Created before bindMessage because bindBody may render HTML, which needs both the span
        // renderer and the style builder.
        if (imageGetter == null) {
            imageGetter = new SocialLinkClickHandler(activity);
            styleBuilder = new SpanStyleBuilder()
                    .setSizeStyle(new SizeStyle(activity.getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));
        }

        // Binding must run before renderView, which reads the holder back from the row's tag.
        bindMessage(holder, position, message, images, files);

        // renderView casts the message to HasStream and, if it carries a stream, embeds that
        // stream as a shared message in the row.
        renderView(result, position, rowView);

        return rowView;
    }
}
