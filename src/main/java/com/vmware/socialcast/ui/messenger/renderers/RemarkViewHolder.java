/*
 * Fills one chat row of a messenger conversation from an OldChatItem: the author avatar, name and
 * relative time, the remark text, photo and file attachments, an optional in-response-to link, an
 * optional shared-message card and a delivery status. The constructor looks up the row's views
 * once and builds the text style and link handler that every bind reuses. bind() then sets each
 * optional part's visibility in both branches, so nothing from a previously bound item stays on
 * screen. In-response-to titles are read from the CacheManager message cache, and a cache miss
 * enqueues a SyncConversationTask. The Host supplies the Activity and receives retry requests for
 * failed remarks.
 */
package com.vmware.socialcast.ui.messenger.renderers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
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
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Actor;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.MediaType;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.model.Post;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.network.NetworkRequestManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.list.BaseViewHolder;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.messenger.items.OldChatItem;
import com.vmware.socialcast.ui.messenger.tasks.SyncConversationTask;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.stream.supportClasses.FileAttachmentView;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.HtmlUtils;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;
import com.vmware.socialcast.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class RemarkViewHolder extends BaseViewHolder {

    /**
     * Scratch lists refilled on every bind: photos with an image URI go to imageAttachments, and
     * every other attachment goes to fileAttachments.
     */
    private final List<Attachment> imageAttachments;
    private final List<Attachment> fileAttachments;
    private UserLabelView authorLabel;
    private TextView textView;
    /**
     * Conversation found in the cache by the last bindConversation call; it is null after a cache
     * miss.
     */
    private Message2 conversation;
    private TextView timestampLabel;
    private FrameLayout avatarFrame;
    private TextView inResponseToLabel;
    private RelativeLayout sharedMessageLayout;
    private LayoutInflater inflater;
    private Activity activity;
    private HorizontalScrollView imageGallery;
    private LinearLayout fileAttachmentContainer;
    /**
     * Built once and shared by every HtmlSpanner this holder creates, so summaries render at the
     * chat_text_default_size dimension.
     */
    private SpanStyleBuilder textStyle;
    private SocialLinkClickHandler linkSpanner;
    private ViewGroup deliveryStatusLayout;
    private Host host;

    /**
     * Owner of the holder: supplies the Activity used for inflation, resources and navigation, and
     * receives retry requests for failed remarks.
     */
    public interface Host {
        /**
         * Receives the adapter position read at click time, not a position captured when the row
         * was bound.
         */
        void retryRemark(int position);

        Activity getActivity2();
    }

    /**
     * Requires a Host whose getActivity2() returns a live Activity, because the inflater, the
     * author label context, the text style and the link handler are all derived from it here. The
     * row's views are looked up once and kept in fields.
     */
    public RemarkViewHolder(View itemView, Host host) {
        super(itemView);
        this.host = host;
        this.activity = host.getActivity2();
        this.inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.authorLabel = (UserLabelView) itemView.findViewById(R.id.remarkNameLabel);
        authorLabel.setActivityContext(activity);
        this.inResponseToLabel = (TextView) itemView.findViewById(R.id.inResponseTo);

        this.timestampLabel = (TextView) itemView.findViewById(R.id.remarkTimestampLabel);
        this.textView = (TextView) itemView.findViewById(R.id.remarkTextView);
        this.avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);
        this.sharedMessageLayout = (RelativeLayout) itemView.findViewById(R.id.sharedMessage);
        this.imageGallery = (HorizontalScrollView) itemView.findViewById(R.id.remarkGalleryView);
        this.imageAttachments = new ArrayList<Attachment>();
        this.fileAttachments = new ArrayList<Attachment>();
        this.deliveryStatusLayout = (ViewGroup) itemView.findViewById(R.id.chat_delivery_status_layout);

        // getDimension already returns pixels, so SizeStyle is given PX to avoid scaling the value
        // a second time.
        textStyle = new SpanStyleBuilder()
                .setSizeStyle(new SizeStyle(activity.getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));

        linkSpanner = new SocialLinkClickHandler(activity);
    }

    @Override
    public void bind(ListItem item) {
        // The item must be an OldChatItem; any other ListItem throws ClassCastException at this
        // cast.
        final Post post = ((OldChatItem) item).getConversation();

        // A non-null body is used as the id of the conversation this remark answers. The label is
        // shown here, but bindConversation hides it again on a cache miss.
        if (post.getBody() != null) {
            inResponseToLabel.setVisibility(View.VISIBLE);
            bindConversation(post);
        } else {
            inResponseToLabel.setVisibility(View.GONE);
        }
        String summary = post.getSummary();
        // Text source priority: the HTML summary first, then the stripped URL field; with neither,
        // the text view is hidden.
        if (!TextUtils.isEmpty(summary)) {
            // A new spanner is created on each bind, but it shares the holder's link handler and
            // style builder.
            HtmlSpanner spanner = new HtmlSpanner(activity);
            spanner.setSpanRenderer(linkSpanner);
            spanner.setStyleBuilder(textStyle);
            spanner.setTextView(textView);

            CharSequence rawText = spanner.fromHtml(summary);

            SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
            Spannable spannable = SpannableLinkifier.getInstance().linkifyEmails(activity, builder);
            // A summary that is non-empty as HTML can still render to empty text, so the converted
            // result is checked again.
            if (TextUtils.isEmpty(spannable)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(spannable);
                // LinkMovementMethod is what lets the ClickableSpans in the text respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else if (TextUtils.isEmpty(post.getUrl())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            String htmlContent = post.getUrl();
            String stripedHtml = HtmlUtils.fromHtml(htmlContent);
            // The linkifier is handed the TextView rather than a string, so the stripped text must
            // be set first; the linkified result then replaces it.
            textView.setText(stripedHtml);
            CharSequence content = SpannableLinkifier.getInstance().linkifyEmailsAndUrls(activity, textView);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(content);
        }


        AvatarBadgeBinder.bindUserAvatar(activity, avatarFrame, post.getAuthor());
        // The listener reads the author from the final post captured for this bind, at the moment
        // of the click.
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, post.getAuthor().getId());
            }
        });

        authorLabel.setText(post.getAuthor().getName());
        timestampLabel.setText(RelativeDateFormatter.formatRelativeDateShort(post.getCreatedAt()));

        // Cleared before refilling because the same two lists serve every item this holder binds.
        imageAttachments.clear();
        fileAttachments.clear();

        for (Attachment attachment : post.getAttachments()) {
            // Example: a PHOTO attachment whose image URI is null falls through to the file list,
            // as does any attachment of another type.
            if (attachment.getType() == MediaType.PHOTO && attachment.getImageUri() != null) {
                imageAttachments.add(attachment);
            } else {
                fileAttachments.add(attachment);
            }
        }

        if (imageAttachments.size() > 0) {
            imageGallery.setVisibility(View.VISIBLE);
            bindImages(imageGallery, imageAttachments);
        } else {
            imageGallery.setVisibility(View.GONE);
        }

        // Looked up on each bind rather than in the constructor; it resolves to the same child of
        // itemView each time.
        fileAttachmentContainer = (LinearLayout) itemView.findViewById(R.id.remarkFileAttachmentContainer);

        if (fileAttachments.size() > 0) {
            fileAttachmentContainer.setVisibility(View.VISIBLE);
            bindFileAttachments(fileAttachmentContainer, fileAttachments);
        } else {
            fileAttachmentContainer.setVisibility(View.GONE);
        }

        // A non-null stream means this remark shares another message, which is shown as the card
        // in sharedMessageLayout.
        if (post.getStream() != null) {
            sharedMessageLayout.setVisibility(View.VISIBLE);
            bindSharedMessage(post.getStream());
        } else {
            sharedMessageLayout.setVisibility(View.GONE);
        }

        // This also sets textView's color on every bind, so a recycled row never keeps the color
        // of its previous remark.
        bindDeliveryStatus(post);
    }

    /**
     * Maps the post's version value to a text color: -1 and 2 use the not-sent color, 1 and 3 use
     * the common color, and any other value, including 0, falls back to the not-sent color.
     */
    private void applyStatusColor(int state) {
        switch (state) {
            case -1:
            case 2:
                textView.setTextColor(activity.getResources().getColor(R.color.not_sent_chat_text_color));
                break;

            case 1:
            case 3:
                textView.setTextColor(activity.getResources().getColor(R.color.common_text_color));
                break;

            default:
                textView.setTextColor(activity.getResources().getColor(R.color.not_sent_chat_text_color));
                break;
        }
    }

    private void bindDeliveryStatus(final Post post) {
        applyStatusColor(post.getVersion());
        // -1 marks a remark that failed to send; tapping the status retries it
        if (post.getVersion() == -1) {
            deliveryStatusLayout.setVisibility(View.VISIBLE);
            deliveryStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so inserts or removals after binding
                    // don't send a stale index. A value of -1 means there is no current adapter
                    // position, and the tap is ignored.
                    int position = getAdapterPosition();
                    if (position != -1) {
                        host.retryRemark(position);
                    }
                }
            });
        } else {
            deliveryStatusLayout.setVisibility(View.GONE);
        }
    }

    private void bindConversation(Post post) {
        // post.getBody() is the key into the cached messages map, and the cast requires the cached
        // value to be a Message2.
        conversation = (Message2) CacheManager.getInstance().getMessagesById().get(post.getBody());

        if (conversation != null) {
            bindInResponseTo(conversation, post);
        } else {
            inResponseToLabel.setVisibility(View.GONE);
            // On a miss the label stays hidden for this bind while a SyncConversationTask is
            // queued on NetworkRequestManager.
            fetchConversation(post);
        }
    }

    /**
     * Called both on a cache miss and when a cached conversation lacks the comment the remark
     * refers to.
     */
    private void fetchConversation(Post post) {
        SyncConversationTask task = new SyncConversationTask(post);
        NetworkRequestManager.getInstance().enqueue(task);
    }

    /**
     * Builds the label title from the conversation. When getBodyHtml() is "Comment", the title is
     * the subtitle of the comment whose id is getTitle(). Otherwise it is getTitle2(), or the
     * subtitle when getTitle2() is null or empty.
     */
    public void bindInResponseTo(Message2 conversation, Post post) {
        if (conversation != null) {
            inResponseToLabel.setVisibility(View.VISIBLE);
            StringBuilder titleBuilder = new StringBuilder();
            if ("Comment".equals(post.getBodyHtml())) {
                String commentId = post.getTitle();
                if (commentId != null) {
                    DetailedFeedItem comment = conversation.findComment(commentId);
                    if (comment != null) {
                        titleBuilder.append(comment.getSubtitle());
                    } else {
                        // The comment isn't in the cached conversation, so it is synced again. The
                        // title stays empty here and falls back to the default string below.
                        fetchConversation(post);
                    }
                }
            } else {
                if (conversation.getTitle2() != null) {
                    titleBuilder.append(conversation.getTitle2());
                }
                if (titleBuilder.toString().isEmpty()) {
                    titleBuilder.append(conversation.getSubtitle());
                }
            }

            String title;
            // Titles over 48 characters are cut. A 60-character title becomes its first 48
            // characters plus "...", 51 characters in all; a title of exactly 48 characters is
            // kept whole.
            if (titleBuilder.toString().length() > 48) {
                title = titleBuilder.substring(0, 48) + "...";
            } else {
                title = titleBuilder.toString();
            }

            // An empty title, as when the comment id is null or the comment isn't cached, is
            // replaced by the detail screen's title string.
            if (title.isEmpty()) {
                title = activity.getString(R.string.title_activity_detail);
            }

            inResponseToLabel.setText(buildInResponseText(title, post.getBody()));
            // Required for the ClickableSpan on the title to receive taps.
            inResponseToLabel.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            inResponseToLabel.setVisibility(View.GONE);
        }
    }

    private void bindImages(HorizontalScrollView imageGallery, final List<Attachment> attachments) {
        // The gallery's inner row is emptied first because it still holds image views from the
        // previous item.
        final LinearLayout allImages = (LinearLayout) imageGallery.findViewById(R.id.all_images);
        allImages.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(imageGallery.getContext());
        ImageView view = null;
        for (final Attachment attachment : attachments) {
            // Inflated against the parent to get its layout params but not attached, then added
            // explicitly below.
            view = (ImageView) inflater.inflate(R.layout.attached_image_layout, allImages, false);
            MediaUtils.loadImage(activity, attachment.getImageUri().toString(), view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures the full image list together with its own attachment
                    // and hands both to AttachmentManager.
                    AttachmentManager.getInstance().openGallery(attachments, attachment, activity);
                }
            });
            allImages.addView(view);
        }
    }

    private void bindFileAttachments(final LinearLayout container, List<Attachment> attachments) {
        // Each attachment gets a new FileAttachmentView; old views are removed rather than reused.
        container.removeAllViews();
        for (Attachment attachment : attachments) {
            FileAttachmentView view = new FileAttachmentView(activity);
            view.setAttachment(attachment);
            container.addView(view);
        }
    }

    /**
     * Returns prefix plus title, with the prefix in the secondary text color, the title in the
     * accent color, both at 11sp, and only the title clickable to open conversationId. Example: a
     * 16-character prefix and a 10-character title give the spans [0,16) and [16,26).
     */
    private SpannableString buildInResponseText(String text, final String conversationId) {
        String prefix = activity.getString(R.string.messenger_in_response_to);
        String paragraph = prefix + text;
        SpannableString ss = new SpannableString(paragraph);

        // Style prefix
        int prefixColor = ThemeColors.getSecondaryTextColor();
        int prefixTextSize = spToPx(11);
        int prefixStart = 0;
        int prefixEnd = prefix.length();

        TextAppearanceSpan prefixSpan = new TextAppearanceSpan(
                null,
                Typeface.NORMAL,
                prefixTextSize,
                null,
                null);
        ss.setSpan(prefixSpan, prefixStart, prefixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(prefixColor), prefixStart, prefixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Style title
        int titleColor = ThemeColors.getAccentColor();
        int titleTextSize = spToPx(11);
        int titleStart = prefixEnd;
        int titleEnd = titleStart + text.length();

        TextAppearanceSpan titleSpan = new TextAppearanceSpan(
                null,
                Typeface.NORMAL,
                titleTextSize,
                null,
                null);
        ss.setSpan(titleSpan, titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(titleColor), titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The title stays clickable but is drawn without the default link underline. Because
        // updateDrawState doesn't call super, the color comes from the ForegroundColorSpan above.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openMessageById(conversationId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, titleStart, titleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Opens DetailActivity with the id under the UI_PARAMS_SELECTED_MESSAGE_ID extra, the same key
     * openSharedMessage uses.
     */
    private void openMessageById(String messageId) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
        activity.startActivity(intent);
    }

    /**
     * Uses the system display metrics, so the result follows the device font scale, and the cast
     * truncates toward zero. Example: 11sp at a scaled density of 2.75 gives 30.25, which is
     * returned as 30.
     */
    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Each helper looks up its own views inside sharedMessageLayout and binds them from the same
     * stream.
     */
    private void bindSharedMessage(final Stream stream) {
        bindSharedAvatar(stream);
        bindSharedUserName(stream);
        bindSharedTitle(stream);
        bindSharedGroup(stream);
        bindViewOriginal(stream);
        bindSharedText(stream);
        bindSharedLink(stream);
        bindSharedImages(stream);
        bindSharedFiles(stream);
    }

    private void bindSharedGroup(Stream stream) {
        final Group2 group;
        ImageView groupIcon = (ImageView) sharedMessageLayout.findViewById(R.id.share_message_group_icon);
        TextView groupLevel = (TextView) sharedMessageLayout.findViewById(R.id.shared_message_group_level);
        List<Message> contents = stream.getMessages();

        // INVISIBLE rather than GONE keeps the space of the group views in the card when there is
        // no group.
        if (contents == null || contents.size() == 0) {
            groupIcon.setVisibility(View.INVISIBLE);
            groupLevel.setVisibility(View.INVISIBLE);
        } else {
            // Only the first entry of getMessages() is shown, cast to Group2; the final local is
            // what the click listener captures.
            group = (Group2) contents.get(0);
            groupIcon.setVisibility(View.VISIBLE);
            groupIcon.setImageDrawable(sharedMessageLayout.getResources().getDrawable(R.drawable.icon_group_sm));
            groupLevel.setVisibility(View.VISIBLE);
            groupLevel.setTextColor(ThemeColors.getAccentColor());
            groupLevel.setText(group.getName());
            groupLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GroupActivity.class);
                    intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void bindSharedAvatar(final Stream stream) {
        FrameLayout avatarFrame = (FrameLayout) sharedMessageLayout.findViewById(R.id.share_message_user_avatar_frame);
        AvatarBadgeBinder.bindUserAvatar(activity, avatarFrame, stream.getOwner());
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, stream.getOwner().getId());
            }
        });
    }

    /**
     * The stream's getTitle() is the message id passed to DetailActivity.
     */
    protected void openSharedMessage(final Stream sharedMessage) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", sharedMessage.getTitle());
        activity.startActivity(intent);
    }

    private void bindSharedUserName(final Stream stream) {
        TextView userName = (TextView) sharedMessageLayout.findViewById(R.id.shared_message_user_name);
        userName.setText(stream.getOwner().getGroupName());

        // Both branches set the background, drawable and text color, so a recycled card never
        // keeps broadcast styling from an earlier item.
        if ("broadcast_message".equals(stream.getSlug()) || "group_broadcast_message".equals(stream.getSlug())) {
            userName.setBackgroundColor(ThemeColors.getAccentColor());
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_broadcast_message, 0);
            userName.setTextColor(Color.WHITE);
        } else {
            userName.setBackgroundColor(Color.WHITE);
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            userName.setTextColor(Color.parseColor("#444444"));
        }
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, stream.getOwner().getId());
            }
        });
    }

    private void bindSharedTitle(final Stream stream) {
        TextView titleTxt = (TextView) sharedMessageLayout.findViewById(R.id.shared_message_title);
        if (stream.getTitle2() != null && !stream.getTitle2().isEmpty()) {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(stream.getTitle2());
            // The tap does something only when the stream has an image URI, which is then opened
            // with ACTION_VIEW in a new task.
            titleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stream.getImageUri() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(stream.getImageUri());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            titleTxt.setVisibility(View.GONE);
        }
    }

    private void bindSharedFiles(final Stream stream) {
        final LinearLayout filesContainer = (LinearLayout) sharedMessageLayout.findViewById(R.id.files_container);
        // Always made visible, even when every source has a preview and the container ends up
        // empty.
        filesContainer.setVisibility(View.VISIBLE);
        filesContainer.removeAllViews();
        // getSources() is split between two helpers by MediaUtils.hasPreview: attachments with a
        // preview go to bindSharedImages, and the rest become file rows here.
        bindSharedFileList(filesContainer, stream.getSources());
    }

    private void bindSharedFileList(final LinearLayout filesContainer, final List<Attachment> attachments) {
        for (final Attachment attachment : attachments) {
            if (!MediaUtils.hasPreview(attachment)) {
                TextView fileTxt = (TextView) inflater.inflate(R.layout.file_attachment_layout, filesContainer, false);
                fileTxt.setText(attachment.getFileName());
                fileTxt.setCompoundDrawablesWithIntrinsicBounds(MediaUtils.iconForAttachment(attachment), 0, 0, 0);
                fileTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAttachment(attachment, v);
                    }
                });
                filesContainer.addView(fileTxt);
            }
        }
    }

    private void bindViewOriginal(final Stream stream) {
        TextView viewBtn = (TextView) sharedMessageLayout.findViewById(R.id.view_original_shared_message);
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSharedMessage(stream);
            }
        });
    }

    private void bindSharedText(final Stream stream) {
        TextView sharedMessageText = (TextView) sharedMessageLayout.findViewById(R.id.shared_message_text);
        // As in bind(), the linkifier reads from the TextView, so the stripped subtitle is set
        // before linkifying and is replaced by the result when that result is non-empty.
        sharedMessageText.setText(HtmlUtils.fromHtml(stream.getSubtitle()));
        CharSequence renderText = SpannableLinkifier.getInstance().linkifyAllWithReadState(activity, sharedMessageText, stream.getSubscribers(), false);
        sharedMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (renderText.length() == 0) {
            sharedMessageText.setVisibility(View.GONE);
        } else {
            sharedMessageText.setVisibility(View.VISIBLE);
            sharedMessageText.setText(renderText);
        }
    }

    private void bindSharedLink(final Stream stream) {
        RelativeLayout linkContainer = (RelativeLayout) sharedMessageLayout.findViewById(R.id.link_container);
        ImageView linkThumbnail = (ImageView) sharedMessageLayout.findViewById(R.id.link_thumbnail);
        TextView linkTitle = (TextView) sharedMessageLayout.findViewById(R.id.link_title);
        TextView linkDescription = (TextView) sharedMessageLayout.findViewById(R.id.link_description);
        // The link preview comes from stream.getActor(), which bindLinkPreview treats as an
        // OEmbed.
        bindLinkPreview(linkContainer, linkThumbnail, linkTitle, linkDescription, activity, stream.getActor());
    }

    private void bindSharedImages(final Stream stream) {
        HorizontalScrollView imagesScrollView = (HorizontalScrollView) sharedMessageLayout.findViewById(R.id.images_scroll_view);
        // Shown regardless of content; the inner row may stay empty when no source has a preview.
        imagesScrollView.setVisibility(View.VISIBLE);

        LinearLayout allImages = (LinearLayout) imagesScrollView.findViewById(R.id.all_images);
        allImages.removeAllViews();
        bindSharedImageList(activity, allImages, stream.getSources());
    }

    private void bindSharedImageList(final Context context, final LinearLayout allImages, final List<Attachment> attachments) {
        for (final Attachment attachment : attachments) {
            if (MediaUtils.hasPreview(attachment)) {
                ImageView view = (ImageView) inflater.inflate(R.layout.attached_image_layout, allImages, false);
                // Requires getImageUri() to be non-null for every attachment that passes
                // hasPreview, since toString() is called on it directly.
                MediaUtils.loadImage(context, attachment.getImageUri().toString(), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAttachment(attachment, v);
                    }
                });
                allImages.addView(view);
            }
        }
    }

    /**
     * Hides the whole preview when actor is null; otherwise casts it to OEmbed, so any other Actor
     * type throws ClassCastException.
     */
    private void bindLinkPreview(RelativeLayout layout, ImageView thumbnail, TextView title, TextView description, final Context context, Actor actor) {
        if (actor != null) {
            layout.setVisibility(View.VISIBLE);
            final OEmbed embed = (OEmbed) actor;
            // With no thumbnail URL, the generic avatar_link drawable is shown instead.
            if (TextUtils.isEmpty(embed.getThumbnailUrl())) {
                thumbnail.setImageResource(R.drawable.avatar_link);
            } else {
                MediaUtils.loadImage(context, embed.getThumbnailUrl(), thumbnail);
            }
            if (TextUtils.isEmpty(embed.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(embed.getTitle());
            }
            // The description is set in every case, even when it is empty.
            description.setText(embed.getDescription());
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null URL makes the tap a no-op; otherwise the URL opens with ACTION_VIEW
                    // in a new task, started from the given context.
                    if (embed.getUrl() == null) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(embed.getUrl()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the tapped view to AttachmentManager as a MenuAnchor, together with the holder's
     * activity and the attachment.
     */
    protected void openAttachment(Attachment attachment, View sender) {
        AttachmentManager.MenuAnchor anchor = new AttachmentManager.MenuAnchor(sender);
        AttachmentManager.getInstance().openAttachment(activity, attachment, anchor);
    }

}
