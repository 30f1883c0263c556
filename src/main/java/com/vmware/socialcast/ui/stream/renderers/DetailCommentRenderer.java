/*
 * Renders one comment row in a message's detail view. It inflates or reuses a row, rebuilds the
 * comment's file attachment views, binds the author's avatar and name, and renders the body. It
 * then hands the row's extension area to the base class. The body comes from the comment's link,
 * parsed as HTML, or otherwise from its subtitle as plain text. Either result is cached by list
 * position in the base class's caches, so a later bind at the same position skips rendering.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.stream.supportClasses.DetailCommentStatisticView;
import com.vmware.socialcast.ui.stream.supportClasses.FileAttachmentView;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.List;

public class DetailCommentRenderer extends MessageRendererBase {

    /**
     * Read on every bind: its subscribers feed mention linking whenever a body is rendered rather
     * than taken from cache, and it is cast to Message2 when attachments are added, so it must
     * then be a Message2 or null.
     */
    private Stream message;
    /**
     * Stored as the row's tag; avatarFrame and userLabel are filled in on every bind rather than
     * when the holder is created.
     */
    static class CommentViewHolder extends MessageRendererBase.BaseViewHolder {
        public TextView textView;
        public FrameLayout avatarFrame;
        public UserLabelView userLabel;
        public LinearLayout attachmentContainer;
        public DetailCommentStatisticView statisticView;
        public SCTextHTMLView webView;
    }

    @Override
    public View render(Object result, int position, View rowView) {
        // The caller must pass a Comment; any other object fails this cast.
        final Comment comment = (Comment) result;

        CommentViewHolder holder;

        // Attachment views are rebuilt on every bind, so a reused row shows the current comment's
        // attachments; the container's visibility is updated further down.
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.renderer_stream_detail_comment, null);
            holder = new CommentViewHolder();
            holder.textView = (TextView) rowView.findViewById(R.id.detailCommentTextView);
            holder.webView = (SCTextHTMLView) rowView.findViewById(R.id.detailCommentTextWebView);
            holder.statisticView = (DetailCommentStatisticView) rowView.findViewById(R.id.detailCommentStasticView);
            holder.extensionView = (RelativeLayout) rowView.findViewById(R.id.detailExtensionView);

            rowView.setTag(holder);
            holder.attachmentContainer = (LinearLayout) rowView.findViewById(R.id.detailCommentFileAttachmentContainer);
        } else {
            holder = (CommentViewHolder) rowView.getTag();
        }
        holder.attachmentContainer.removeAllViews();
        List<Attachment> sources = comment.getSources();
        // getSources must not return null; an empty list adds no views, and the container is
        // hidden further down.
        if (sources.size() > 0) {
            addAttachments(holder.attachmentContainer, (Message2) message, comment, sources );
        }


        // Built once per renderer on the first bind and shared by every later row; getDimension
        // already returns pixels, which is why the size unit is PX.
        if (imageGetter == null) {
            imageGetter = new SocialLinkClickHandler(activity);
            styleBuilder = new SpanStyleBuilder()
                    .setSizeStyle(new SizeStyle(activity.getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));
        }

        holder.avatarFrame = (FrameLayout) rowView.findViewById(R.id.user_avatar_frame);
        holder.userLabel = (UserLabelView) rowView.findViewById(R.id.detailCommentLabelView);
        AvatarBadgeBinder.bindUserAvatar(activity, holder.avatarFrame, comment.getDetails());
        // The listener is replaced on each bind and captures this comment, so a reused row
        // dispatches for the comment it currently shows.
        holder.avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvatarBadgeBinder.dispatchServiceAction(activity, comment.getDetails().getId());
            }
        });
        holder.userLabel.setText( comment.getDetails().getName() );
        bindText(holder, comment , position );

        if (comment.getSources().size() == 0) {
            holder.attachmentContainer.setVisibility(View.GONE);
        } else {
            holder.attachmentContainer.setVisibility(View.VISIBLE);
        }

        // The statistic view receives both the message field and the comment; the message may be
        // null if the field was never set.
        holder.statisticView.setMessage(message);
        holder.statisticView.setComment(comment);
        // The Registry lookup in addExtensionView is keyed by streamName, so it is switched to
        // "comment" before bindExtension; the field keeps this value for the rest of the
        // renderer's life.
        streamName = "comment";
        bindExtension(holder, comment );

        return rowView;
    }


    /**
     * Chooses the body source: a non-null link is rendered as HTML into the text view, otherwise
     * the subtitle is linkified as plain text; in both paths the position is the cache key.
     */
    private void bindText(final CommentViewHolder holder, final DetailedFeedItem activeValue, final int position ) {

        String link = activeValue.getLink();
        // The HTML web view is never used here; every body goes into the plain TextView.
        holder.webView.setVisibility(View.GONE);
        if( null != link ) {

            // Keyed by list position alone, so whatever was cached at a position is reused for any
            // item bound there later.
            Spanned sequence = cache.spannedCache.get(position);
            if (null != sequence) {
                setSpannedText( holder, sequence);
            } else {
                HtmlSpanner spanner = new HtmlSpanner(activity);
                spanner.setSpanRenderer( imageGetter );
                spanner.setStyleBuilder(styleBuilder);
                spanner.setTextView(holder.textView);
                // The link string is the HTML source; the spanner gets the shared span renderer
                // and style builder created in render.
                CharSequence text = spanner.fromHtml(link);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);

                final SpannableStringBuilder spannedText2 =
                        SpannableLinkifier.getInstance().linkifyMentions(activity, builder,  message.getSubscribers(), false);
                // An empty result hides the text view instead of showing a blank line.
                setSpannedText( holder, (Spanned) spannedText2);

                cache.spannedCache.put(position, spannedText2);

            }

        } else {

            String text = activeValue.getSubtitle();
            CharSequence spannedText = null;
            // The plain-text cache uses string keys, so position 4 becomes "4"; the HTML cache
            // above uses the integer 4 directly.
            String key = Integer.toString(position);
            if( null != cache.textCache.get(key) ) {

                spannedText = cache.textCache.get(key);
            } else {

                // The subtitle is put into the view first because linkifyAll receives the view,
                // not the string.
                holder.textView.setText(text);
                spannedText = SpannableLinkifier.getInstance().linkifyAll(activity, holder.textView, message.getSubscribers());

                cache.textCache.put(key, spannedText);

            }

            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.textView.setText(spannedText);


        }

    }


    /**
     * Each attachment gets its own FileAttachmentView, which, unlike the base class's file views,
     * also receives the comment.
     */
    private void addAttachments(LinearLayout container, Message2 message, Comment comment, List<Attachment> attachments) {
        for (Attachment attachment: attachments) {
            FileAttachmentView view = new FileAttachmentView(activity);
            view.setMessage(message);
            view.setComment(comment);
            view.setAttachment(attachment);
            container.addView(view);
        }
    }


    /**
     * Empty text hides the view; otherwise the text is shown and LinkMovementMethod makes its link
     * spans respond to taps.
     */
    protected void setSpannedText(CommentViewHolder holder, Spanned renderedText) {
        if (renderedText.length() == 0) {
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(renderedText);
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
