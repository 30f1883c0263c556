/*
 * Shared base for stream renderers. It holds the span renderer and style builder for HTML bodies,
 * per-renderer LRU caches of rendered text keyed by list position, and the view-holder types that
 * subclasses store as row tags. Subclasses inflate a row and call bindMessage, which fills the
 * banner, extension, avatar, labels, body and attachment visibility. They then call renderView,
 * which embeds any shared message rendered by a fresh StreamMessageRenderer. bindBody renders HTML
 * from the name or plain text from the subtitle, and both paths reuse a cached result for the same
 * position.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.SpanRenderer;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Challenge;
import com.vmware.socialcast.model.Event;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.HasStream;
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
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.stream.supportClasses.BaseMessageView;
import com.vmware.socialcast.ui.stream.supportClasses.FileAttachmentView;
import com.vmware.socialcast.ui.stream.supportClasses.StreamMessageRecipientView;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageRendererBase extends ActivityRenderer {
    /**
     * Null until a subclass's render or renderView creates it; HTML bodies pass it to HtmlSpanner.
     */
    protected SpanRenderer imageGetter;

    /**
     * Set alongside imageGetter in subclass render methods; bindHtmlText expects it to be ready.
     */
    protected SpanStyleBuilder styleBuilder;

    static class BaseViewHolder {
        public RelativeLayout extensionView;
    }

    /**
     * Registry key for extension renderers; subclasses may overwrite it before bindExtension.
     */
    protected String streamName = "stream";

    // Rendered bodies, keyed by list position: plain text by string key, HTML by integer key.
    public static class RendererCaches {
        /**
         * sizeOf is not overridden, so each entry counts as one and these limits are entry counts:
         * 2,097,152 plain texts and 1,048,576 spanned bodies.
         */
        public LruCache<String, CharSequence> textCache = new LruCache<String, CharSequence>( (int) 1024 * 1024 * 2 );
        public LruCache<Integer, Spanned> spannedCache = new LruCache<Integer, Spanned>( (int) 1024 * 1024 * 1 );
    }

    /**
     * One cache set per renderer instance, shared by every row that renderer binds.
     */
    protected RendererCaches cache = new RendererCaches();

    protected static class MessageViewHolder extends BaseViewHolder {
        public View bannerView;
        public LinearLayout bannerContainer;
        public TextView textView;
        public TextView titleView;
        public SCTextHTMLView htmlView;
        public FrameLayout avatarFrame;
        public UserLabelView userLabel;
        public StreamMessageRecipientView recipientView;
        public HorizontalScrollView imageSlider;
        public LinearLayout attachmentContainer;
        public TextView subtitleView;
        public BaseMessageView statisticView;
        public BaseMessageView actionView;
        /**
         * Filled by renderView with the holder of the embedded shared message.
         */
        public MessageViewHolder sharedHolder;
        public FrameLayout sharedContainer;
        public TextView sharedLabel;
    }

    protected List<List<Attachment>> splitAttachments(FeedItem message) {
        List<Attachment> photoAttachments = new ArrayList<Attachment>();
        List<Attachment> fileAttachments = new ArrayList<Attachment>();

        for (Attachment attachment: message.getSources()) {
            // A photo without an image URI cannot be loaded into the slider, so it falls through
            // to the file list.
            if (attachment.getType() == MediaType.PHOTO && attachment.getImageUri() != null) {
                photoAttachments.add(attachment);
            } else {
                fileAttachments.add(attachment);
            }
        }

        List<List<Attachment>> result = new ArrayList<List<Attachment>>();
        result.add(photoAttachments);
        result.add(fileAttachments);
        return result;
    }

    protected void addImages(final HorizontalScrollView slider, final Message2 message, final List<Attachment> images) {
        for (Attachment image: images) {

            final Attachment attachment = image;
            // Images go into the slider's inner all_images layout, not into the scroll view
            // itself.
            final LinearLayout allImagesContainer = (LinearLayout) slider.findViewById(R.id.all_images);
            // Inflated with the container as parent for layout parameters but not attached
            // (false), so addView attaches it exactly once.
            ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.post_stream_image_layout, allImagesContainer, false);
            MediaUtils.loadImage(activity, image.getImageUri().toString(), imageView);
            allImagesContainer.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the gallery over the whole image list, starting at the tapped
                    // attachment.
                    AttachmentManager.getInstance().openGallery(images, attachment, activity);
                }
            });

        }
    }

    protected void addFileAttachments(LinearLayout container, Message2 message, List<Attachment> fileAttachments) {
        for (final Attachment attachment: fileAttachments) {

            FileAttachmentView attachmentView = new FileAttachmentView(activity);


            attachmentView.setMessage(message);
            attachmentView.setAttachment(attachment);

            container.addView(attachmentView);
        }
    }

    @Override
    public View render(Object result, int position, View rowView) {
        // Subclasses that bind their own content call renderView after binding rather than relying
        // on this default.
        return renderView( result, position, rowView );
    }

    // Embeds the shared message, if any, into the row's shared container.
    protected View renderView(Object result, int position, View rowView) {

        // A null row is returned unchanged; the method only adjusts an existing row.
        if(rowView != null) {
            // The row's tag must be a MessageViewHolder, or this cast fails.
            MessageViewHolder holder = (MessageViewHolder) rowView.getTag();
            StreamMessageRenderer renderer = new StreamMessageRenderer();
            renderer.setActivity(activity);
            if (imageGetter == null) {
                imageGetter = new SocialLinkClickHandler(activity);
            }


            if(null != result ) {
                // The result must implement HasStream; any other type fails this cast.
                HasStream obj = (HasStream) result;
                if (null != obj.getStream()) {
                    // Rendered with a null row so a new view is inflated each time; its tag must
                    // be a MessageViewHolder with action, statistic and shared-label views.
                    View sharedView = renderer.render(obj.getStream(), position, null );
                    holder.sharedHolder =  (MessageViewHolder) sharedView.getTag();
                    // The embedded copy shows only its content and a shared label, not its own
                    // actions or statistics.
                    holder.sharedHolder.actionView.setVisibility(View.GONE);
                    holder.sharedHolder.statisticView.setVisibility(View.GONE);
                    holder.sharedHolder.sharedLabel.setVisibility(View.VISIBLE);
                    sharedView.setBackgroundResource(R.drawable.link_resource_background);
                    if( null != holder.sharedContainer) {

                        // Clears the previous embedded view, so a reused row shows at most one
                        // shared message.
                        holder.sharedContainer.removeAllViews();
                        holder.sharedContainer.addView(sharedView);
                        holder.sharedContainer.setVisibility(View.VISIBLE);
                    }

                } else {

                    hideSharedMessage( holder );
                }

            } else {

                hideSharedMessage( holder );
            }



        }
        return rowView;
    }

    private void hideSharedMessage(MessageViewHolder holder) {
        if( null != holder.sharedContainer) {
            holder.sharedContainer.setVisibility(View.GONE);
        }
    }

    protected void bindMessage(MessageViewHolder holder, final int position, final Message2 message, final List<Attachment> images, final List<Attachment> files) {


        // The banner appears only for broadcast slugs; see broadcastVisibility.
        holder.bannerContainer.setVisibility(broadcastVisibility(message));


        bindExtension( (BaseViewHolder)holder, message );

        AvatarBadgeBinder.bindUserAvatar(activity, holder.avatarFrame, message.getOwner());
        holder.avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvatarBadgeBinder.dispatchServiceAction(activity, message.getOwner().getId());
            }
        });
        holder.userLabel.setMessage(message);
        holder.recipientView.setMessage(message);
        // Body rendering may read or fill the caches for this position.
        bindBody(holder, message, position);

        if (images.size() == 0) {
            holder.imageSlider.setVisibility(View.GONE);
        } else {
            holder.imageSlider.setVisibility(View.VISIBLE);
        }
        if (files.size() == 0) {
            holder.attachmentContainer.setVisibility(View.GONE);
        } else {
            holder.attachmentContainer.setVisibility(View.VISIBLE);
        }
        holder.statisticView.setMessage(message);
        holder.actionView.setMessage(message);


    }

    /**
     * Example: a Message2 with a poll but no author or actor still shows the extension, while a
     * message with none of the three hides it.
     */
    protected void bindExtension( BaseViewHolder holder, FeedItem message ) {
        boolean isPoll = message instanceof Message2 && (((Message2)message).getPoll() != null);
        if (message.getActor() == null && message.getAuthor() == null && !isPoll )
        {
            holder.extensionView.setVisibility( View.GONE );
        } else {
            holder.extensionView.setVisibility( View.VISIBLE );
            addExtensionView(holder.extensionView, message);
        }
    }

    // Looks up a renderer registered for the extension object's class and puts its view in place
    // of what a reused row's container held.
    protected void addExtensionView(RelativeLayout container, FeedItem message) {
        // Clears views left by the row's previous item before the new one is added.
        container.removeAllViews();
        Object object = null;

        // Priority is poll, then author, then actor; because bindExtension calls this only when at
        // least one is present, object is never null here.
        if(message instanceof Message2 && ((Message2) message).getPoll() != null) {
            object = ((Message2) message).getPoll();
        } else if(message.getAuthor() != null) {
            object = message.getAuthor();
        } else {
            object = message.getActor();
        }

        Descriptor descriptor = Registry.getInstance().getDescriptor(streamName, object.getClass());
        ActivityRenderer renderer = null;
        if(descriptor != null) {
            try {
                // The renderer class is created by reflection through its no-argument constructor;
                // any failure is printed, the renderer stays null and the container is left empty.
                renderer = (ActivityRenderer)Class.forName(descriptor.getResultClass().getName()).newInstance();
                renderer.setActivity( activity );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(renderer != null) {
            // Extension renderers always get position 0 and a null row, so they inflate a fresh
            // view.
            View view = renderer.render(object, 0, null);
            view.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(view);
            if (object instanceof Poll2) {
                // Resource 0 clears the container's background behind a poll.
                container.setBackgroundResource(0);
            }
        }
    }


    protected int broadcastVisibility(Message2 message) {
        String slug = message.getSlug();

        if( "group_broadcast_message".equals( slug ) || "broadcast_message".equals( slug ) ) {

            return View.VISIBLE;
        }
        return View.GONE;
    }


    /**
     * Holds Class.toString strings such as "class " followed by the full class name, which
     * shouldRender compares against the author's class string.
     */
    private final String[] excludedTypes = new String[] { Event.class.toString(), Challenge.class.toString(), LabeledItem.class.toString(), ProjectShareMessage.class.toString() };

    protected void bindTitle(MessageViewHolder holder, Stream activeValue ) {

        // A null item, null title or empty title hides the title view.
        if (activeValue == null
                || activeValue.getTitle2() == null
                || activeValue.getTitle2().isEmpty()) {

            holder.titleView.setVisibility(View.GONE);

        } else {
            String text = activeValue.getTitle2();
            holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());

            // With an image URI the title is linkified under a header built from that URI, with a
            // null host argument.
            if( null != activeValue.getImageUri()
                    && !StringUtils.isEmpty( activeValue.getImageUri() )
                    ) {

                holder.titleView.setText("");
            holder.titleView.setText( SpannableLinkifier.getInstance().linkifyWithHeader(activity , holder.titleView ,
                        text, activeValue.getImageUri().toString(), null, activeValue.getSubscribers()));
            } else {
                // The title is put into the view first because linkifyAll receives the view and
                // its subscribers, not the string.
                holder.titleView.setText(text);
                holder.titleView.setText( SpannableLinkifier.getInstance().linkifyAll(activity, holder.titleView, activeValue.getSubscribers()) );
            }

            holder.titleView.setVisibility(View.VISIBLE);

        }

    }


    protected void bindBody(final MessageViewHolder holder, final Stream message, final int position ) {

       // Excluded author types clear and hide both body views; the title is not bound in that
       // case.
       if( !shouldRender( message ) ) {
           holder.textView.setText("");
           holder.textView.setVisibility(View.GONE);
           holder.htmlView.setVisibility(View.GONE);
        } else {
            bindTitle(holder, message);

           // A non-null name is treated as HTML; otherwise the subtitle is used as plain text.
           if (message.getName() != null) {
               bindHtmlText(holder, message, position);
           } else {
               bindPlainText(holder, message, position);
           }
       }

    }

    protected  void setSpannedBody(MessageViewHolder holder, Spanned s) {
        // Empty spanned text hides the text view rather than showing a blank area.
        if (s.length() == 0) {
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(s);
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    protected void bindHtmlText(final MessageViewHolder holder, final Stream activeValue, int position ) {

        // Cached by integer position; a hit skips HTML parsing entirely.
        Spanned sequence = cache.spannedCache.get(position);
        holder.htmlView.setVisibility(View.GONE);
        if (null != sequence) {
            setSpannedBody(holder, sequence);
        } else {
            HtmlSpanner spanner = new HtmlSpanner(activity);
            spanner.setSpanRenderer( imageGetter );
            spanner.setStyleBuilder(styleBuilder);
            spanner.setTextView(holder.textView);
            // Parsing needs imageGetter and styleBuilder, which subclass render methods create
            // before binding.
            SpannableStringBuilder builder = spanner.fromHtml(activeValue.getName());

            SpannableStringBuilder spannedText2 =
                    SpannableLinkifier.getInstance().linkifyMentions(activity, builder, activeValue.getSubscribers(), false);

            setSpannedBody(holder, (Spanned) spannedText2);

            cache.spannedCache.put(position, spannedText2);
        }


    }

    /**
     * Renders the subtitle as linkified text, reusing the string-keyed cache entry for this
     * position when one exists.
     */
    protected void bindPlainText(MessageViewHolder holder, Stream message, final int position) {
        CharSequence spannedText = null;
        String text = message.getSubtitle();
        String key = Integer.toString(position);
        if( null != cache.textCache.get(key) ) {

            spannedText = cache.textCache.get(key);
        } else {
            // On a cache miss the view is made visible and the HTML view hidden; on a hit these
            // visibilities are left as they were.
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(text);
            holder.htmlView.setVisibility(View.GONE);

            // A "link" item with no actor and an image URI gets a header built from its title,
            // image URI and the URI's host; everything else is linkified normally.
            if( "link".equals( message.getSlug() )
                    && ( message.getActor() == null) && ( message.getImageUri() != null ) ) {
                spannedText = SpannableLinkifier.getInstance().linkifyWithHeader(activity,
                                holder.textView, message.getTitle2(), message.getImageUri().toString(),
                                message.getImageUri().getHost(), message.getSubscribers());
            } else {


                spannedText = SpannableLinkifier.getInstance().linkifyAll(activity, holder.textView, message.getSubscribers());
            }

        }

        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.textView.setText(spannedText);
        // The entry is written again even on a cache hit.
        cache.textCache.put(key, spannedText);
    }

    // The body is not rendered when the author's class matches one of the excluded types.
    protected boolean shouldRender(FeedItem message) {
        boolean should = true;


        // Items without an author always render.
        if(message.getAuthor() != null) {
            for(String type: excludedTypes) {
                if(type.equals(message.getAuthor().getClass().toString())){
                    return false;
                }
            }
        }
        return should;
    }
}
