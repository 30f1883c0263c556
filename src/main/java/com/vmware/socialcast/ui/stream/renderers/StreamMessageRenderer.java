/*
 * Renders one message row for a stream list. renderView casts the model to Message2 and splits its
 * attachments into images and files. On first use it inflates the row layout and caches its child
 * views in a MessageViewHolder stored as the view's tag. Every call then binds the message, links
 * the body text, banner and load-more button to openMessage, and lets the base class bind the
 * shared message. isLongMessage estimates wrapped lines with measureTextWidth to decide whether
 * the body is cut to three lines.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.text.ClickableSpanMovementMethod;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.ixlerio.ui.stream.supportClasses.StreamMessageActionView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageRecipientView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageStatisticView;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.UserStatus;

import java.util.List;

public class StreamMessageRenderer extends MessageRendererBase {
	
	@Override
	public View renderView(Object modelObject, int position, View viewHolder) {
	    
		final Message2 message = (Message2) modelObject;
        
		// splitAttachments returns a two-element list, with images at index 0 and other files at
		// index 1.
		List<List<Attachment>> attachments = splitAttachments(message);
		List<Attachment> imageAttachments = attachments.get(0);
		List<Attachment> fileAttachments = attachments.get(1);
		
		MessageViewHolder holder = null;
		// A null view means there is no row to recycle, so the layout is inflated and each child
		// is looked up once and kept in the holder. The image slider and file container are filled
		// here, at inflation, from this message.
		if (viewHolder == null) {
			LayoutInflater inflater = (LayoutInflater) (activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = inflater.inflate(R.layout.renderer_stream_message, null);
			holder = new MessageViewHolder();

			holder.bannerView = viewHolder.findViewById(R.id.streamTouchCaptureView);
			holder.bannerContainer = (LinearLayout) viewHolder.findViewById(R.id.streamBannerView);
			holder.textView = (TextView) viewHolder.findViewById(R.id.streamTextView);
			holder.titleView = (TextView) viewHolder.findViewById(R.id.streamTextTitleView);
			holder.htmlView = (SCTextHTMLView) viewHolder.findViewById(R.id.streamTextHtmlView);
			// Despite the field name, subtitleView holds the load-more button that the
			// long-message check below shows or hides.
			holder.subtitleView = (TextView) viewHolder.findViewById(R.id.loadMoreButton);
			holder.avatarFrame = (FrameLayout) viewHolder.findViewById(R.id.user_avatar_frame);
			holder.userLabel = (UserLabelView) viewHolder.findViewById(R.id.streamLabelView);
			holder.userLabel.setActivityContext(activity);
			holder.recipientView = (StreamMessageRecipientView) viewHolder.findViewById(R.id.streamRecipientView);
			holder.statisticView = (StreamMessageStatisticView) viewHolder.findViewById(R.id.streamStatisticView);
			holder.statisticView.setVisibility(View.VISIBLE);
			holder.actionView = (StreamMessageActionView) viewHolder.findViewById(R.id.streamActionView);
			holder.actionView.setVisibility(View.VISIBLE);
			holder.sharedLabel = (TextView) viewHolder.findViewById(R.id.viewOriginalMessageTextView);
			holder.imageSlider = (HorizontalScrollView) viewHolder.findViewById(R.id.streamImageSlider);

			if (imageAttachments.size() > 0) {
				holder.imageSlider.setVisibility(View.VISIBLE);
				addImages(holder.imageSlider, message, imageAttachments);
			}
			else {
				holder.imageSlider.setVisibility(View.GONE);
			}

			holder.attachmentContainer = (LinearLayout) viewHolder.findViewById(R.id.streamFileAttachmentContainer);
			if (fileAttachments.size() > 0) {
				holder.attachmentContainer.setVisibility(View.VISIBLE);
				addFileAttachments(holder.attachmentContainer, message, fileAttachments);
			}
			else {
				holder.attachmentContainer.setVisibility(View.GONE);
			}
			
			holder.extensionView = (RelativeLayout) viewHolder.findViewById(R.id.streamExtensionView);
			
			bindExtension(holder, (FeedItem) message);
			
			holder.sharedContainer = (FrameLayout) viewHolder.findViewById(R.id.sharedMessage);
			
			// Storing the holder as the tag lets the recycled-view branch below get it back
			// without looking up the views again.
			viewHolder.setTag(holder);
		}
		else {
			holder = (MessageViewHolder) viewHolder.getTag();
		}
		
		bindMessage(holder, position, message, imageAttachments, fileAttachments);

        // A fresh movement method is made on every bind, so its model and click listener refer to
        // the message now shown in this row rather than the one the recycled view held before.
        ClickableSpanMovementMethod movmentMethod = new ClickableSpanMovementMethod();
        movmentMethod.setModel(message);
        movmentMethod.setClickListener(new ClickableSpanMovementMethod.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                openMessage(message.getTitle());
            }
        });
        holder.textView.setMovementMethod(movmentMethod);
        
		holder.bannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessage(message.getTitle());
			}
		});
		
		// The base binds the shared message from the raw model object and the row view.
		super.renderView(modelObject, position, viewHolder);
		
        // Runs on every bind, so a recycled row that showed the button for a long message hides it
        // again for a short one.
        if (isLongMessage(message)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.textView.setMaxLines(3);
            holder.subtitleView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openMessage(message.getTitle());
                }
            });
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

		return viewHolder;
	}
	
	/**
	 * Counts a message as long only when getName is non-null; the subtitle is then checked in two
	 * ways. First it is split on each newline or carriage return, and three or more pieces means
	 * long. Because "\r\n" counts as two breaks, "a\r\nb" already gives three pieces.
	 */
	private boolean isLongMessage(Message2 message) {
        if (message.getName() != null) {
            String source = message.getSubtitle();
            String[] lines = source.split("[\n\r]");
            if (lines.length >= 3) {
                return true;
            }
            else {
                // Estimate the line count from the text width at the screen width
                int width = DisplayUtils.getScreenWidth(activity) - 30;
                int result = measureTextWidth(source) / width;
                int lineCount = result + 1;
                if (width != 0 && lineCount >= 3) {
                    return true;
                }
            }
        }
        return false;
	}

    /**
     * In a restricted community, the id is looked up in the cached streams and the group screen
     * opens with the id of that stream's first message. If nothing is cached or its list is empty,
     * nothing opens. Otherwise the detail screen opens with the id directly.
     */
    private void openMessage(String messageId) {
        if (UserStatus.isCurrentCommunityRestricted()) {
            Stream stream = CacheManager.getInstance().getMessagesById().get(messageId);
            if (stream != null && stream.getMessages() != null && stream.getMessages().size() != 0) {
                Intent intent = new Intent(activity, GroupActivity.class);
                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", stream.getMessages().get(0).getId());
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
            activity.startActivity(intent);
        }
    }

    /**
     * Measures the text as one unbroken line at text size 14 sp.
     */
    private int measureTextWidth(String source) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        // applyDimension converts 14 sp to pixels for this display, so the width is in the same
        // pixel units as the screen width it is divided by.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics()));
        textPaint.getTextBounds(source, 0, source.length(), bounds);
        return (int) Math.ceil(bounds.width());
    }

}
