/*
 * RecyclerView holder that provides helpers for filling a stream message row. They split
 * attachments into image and file lists, inflate image thumbnails and file rows, render HTML or
 * linkified text, decide whether an item is shown, and build a preview view. bind does nothing in
 * this class. The preview path looks up a renderer in Registry by the source key and the class of
 * the previewed object, creates the renderer by reflection and adds the view it renders. The
 * activity given to the constructor is the one showText uses.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Challenge;
import com.vmware.socialcast.model.Event;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.LabeledItem;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.ProjectShareMessage;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Registry;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class StreamMessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Registry key used with the preview object's class in fillPreview. It is protected and not
     * final, so a subclass can point lookups at a different renderer set.
     */
    protected String source = "stream";
    /**
     * Compared with the toString() of the author's class in shouldShow. Class.toString() takes
     * the form "class " plus the full name.
     */
    private final String[] excludedTypes = new String[]{
            Event.class.toString(),
            Challenge.class.toString(),
            LabeledItem.class.toString(),
            ProjectShareMessage.class.toString()
    };

    protected Activity activity;

    public StreamMessageViewHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
    }

    protected void bind(ListItem item) {
    }

    // First list holds photos with an image, second list holds everything else
    protected List<List<Attachment>> splitAttachments(FeedItem item) {
        // A photo without an image URI goes into the second list and is handled as a file. Order
        // within each list follows getSources(), and the outer list always has exactly two
        // entries, even when both are empty.
        final List<Attachment> allImages = new ArrayList<Attachment>();
        final List<Attachment> allAttachments = new ArrayList<Attachment>();

        for (final Attachment attachment : item.getSources()) {
            if (attachment.getType() == MediaType.PHOTO && attachment.getImageUri() != null) {
                allImages.add(attachment);
            } else {
                allAttachments.add(attachment);
            }
        }

        List<List<Attachment>> attachments = new ArrayList<List<Attachment>>();
        attachments.add(allImages);
        attachments.add(allAttachments);

        return attachments;
    }

    protected void showImages(HorizontalScrollView horizontalScrollView, final List<Attachment> attachments, final Context context) {
        LinearLayout allImages = (LinearLayout) horizontalScrollView.findViewById(R.id.all_images);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Old thumbnails are cleared first, so a reused holder does not keep images from an
        // earlier item.
        allImages.removeAllViews();

        if (attachments != null && attachments.size() > 0) {
            for (final Attachment attachment : attachments) {
                // Only attachments with a preview get a thumbnail. Tapping one opens the gallery
                // over the whole list, starting at that attachment.
                if (MediaUtils.hasPreview(attachment)) {
                    // With attachToRoot false, inflate returns the ImageView itself with layout
                    // params from allImages, and addView then attaches it.
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.post_stream_image_layout, allImages, false);
                    MediaUtils.loadImage(context, attachment.getImageUri().toString(), imageView);
                    allImages.addView(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AttachmentManager.getInstance().openGallery(attachments, attachment, context);
                        }
                    });
                }
            }
        }
    }

    /**
     * Complements showImages: only attachments without a preview get a FileAttachmentView, built
     * on the given activity. The list is iterated directly, so it must not be null.
     */
    protected void showAttachments(LinearLayout allAttachments, Message2 message, List<Attachment> attachments, Activity activity) {
        allAttachments.removeAllViews();
        for (final Attachment attachment : attachments) {
            if (!MediaUtils.hasPreview(attachment)) {
                FileAttachmentView fileAttachmentView = new FileAttachmentView(activity);
                fileAttachmentView.setMessage(message);
                fileAttachmentView.setAttachment(attachment);
                allAttachments.addView(fileAttachmentView);
            }
        }
    }

    /**
     * Renders stream.getName() as HTML at the default chat text size in pixels, with link handling
     * from SocialLinkClickHandler. It then linkifies mentions using getSubscribers(), and an empty
     * result hides the text view through setSpannedText.
     */
    protected void showHtmlBody(Activity activity, TextView textView, Stream stream) {
        SpanStyleBuilder styles = new SpanStyleBuilder().setSizeStyle(
                new SizeStyle(activity.getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));
        SocialLinkClickHandler clickHandler = new SocialLinkClickHandler(activity);
        HtmlSpanner mSpanner = new HtmlSpanner(activity);
        mSpanner.setSpanRenderer(clickHandler);
        mSpanner.setStyleBuilder(styles);
        mSpanner.setTextView(textView);
        SpannableStringBuilder spannableStringBuilder = mSpanner.fromHtml(stream.getName());
        setSpannedText(SpannableLinkifier.getInstance().linkifyMentions(activity, spannableStringBuilder, stream.getSubscribers(), false), textView);
    }

    /**
     * Shows getSubtitle() as plain text and hides the HTML view, then replaces the text with a
     * linkified version. titleText already holds the subtitle when it is passed to the linkifier.
     */
    protected void showText(TextView titleText, Stream stream, SCTextHTMLView bodyHtmlText) {
        String textContent = stream.getSubtitle();

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(textContent);
        bodyHtmlText.setVisibility(View.GONE);
        CharSequence itemTitle;
        // A "link" slug with no actor and an image URI gets a header built from getTitle2(), the
        // URI and its host; every other item goes through linkifyAll.
        if ("link".equals(stream.getSlug()) && stream.getActor() == null && stream.getImageUri() != null) {
            itemTitle = SpannableLinkifier.getInstance().linkifyWithHeader(activity, titleText, stream.getTitle2(), stream.getImageUri().toString(), stream.getImageUri().getHost(), stream.getSubscribers());
        } else {
            itemTitle = SpannableLinkifier.getInstance().linkifyAll(activity, titleText, stream.getSubscribers());
        }
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setText(itemTitle);
    }

    /**
     * Hides an item only when its author's runtime class is exactly one of the excluded types,
     * compared by Class.toString(), so subclasses do not match. Items with no author are always
     * shown.
     */
    protected boolean shouldShow(FeedItem message) {
        boolean shouldShow = true;
        if (message.getAuthor() != null) {
            String[] types = excludedTypes;
            int count = types.length;
            for (int i = 0; i < count; ++i) {
                String filter = types[i];
                if (filter.equals(message.getAuthor().getClass().toString())) {
                    shouldShow = false;
                    break;
                }
            }
        }

        return shouldShow;
    }

    protected void setSpannedText(Spanned spanned, TextView textView) {
        // An empty span hides the view rather than leaving a blank line. LinkMovementMethod makes
        // link spans respond to taps.
        if (spanned.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(spanned);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected void showPreview(RelativeLayout previewContainer, Activity activity, FeedItem message) {
        boolean  itemHasPoll = message instanceof Message2 && ((Message2)message).getPoll() != null;

        // The preview is shown only when there is something to render: an actor, an author, or a
        // poll on a Message2.
        if (message.getActor() == null && message.getAuthor() == null && !itemHasPoll) {
            previewContainer.setVisibility(View.GONE);

        } else {
            previewContainer.setVisibility(View.VISIBLE);
            fillPreview(activity, previewContainer, message);
        }

    }

    private void fillPreview(Activity activity, RelativeLayout previewContainerView, FeedItem message) {
        // Clearing first means a failed lookup or renderer leaves the container empty, not showing
        // an earlier item's preview.
        previewContainerView.removeAllViews();

        boolean  itemHasPoll = message instanceof Message2 && ((Message2)message).getPoll() != null;

        // Preview source: poll first, then author, then actor
        Object obj;

        if (itemHasPoll) {
            obj = ((Message2)message).getPoll();
        } else  if (message.getAuthor() != null) {
            obj = message.getAuthor();
        } else {
            obj = message.getActor();
        }

        // obj is non-null here, because showPreview calls this only when a poll, an author or an
        // actor is present. A class with no registered descriptor leaves the container empty.
        Descriptor descriptor = Registry.getInstance().getDescriptor(source, obj.getClass());
        if (descriptor != null) {
            ActivityRenderer instance = null;
            try {
                // The renderer class named by the descriptor is created through its no-argument
                // constructor. Any failure is printed and leaves instance null, so nothing is
                // added.
                instance = (ActivityRenderer) Class.forName(descriptor.getResultClass().getName()).newInstance();
                instance.setActivity(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (instance != null) {
                // render is called with position 0 and a null parent, and the result is stretched
                // to full width. For a Poll2 the container's background resource is cleared.
                View view = instance.render(obj, 0, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                previewContainerView.addView(view);
                if (obj instanceof Poll2) {
                    previewContainerView.setBackgroundResource(0);
                }
            }
        }
    }
}
