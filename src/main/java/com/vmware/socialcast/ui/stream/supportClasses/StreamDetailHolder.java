/*
 * Binds one ChatStreamItem to a message detail layout. The layout holds the poster's avatar and
 * label, recipients, title and body, image slider, file list, link preview, broadcast banner,
 * statistics and comment actions. bind acts only when the item's model is a Message2: it splits
 * the attachments into two lists, fills the slider and file container from them, then runs
 * bindMessage. When the message carries a nested Stream, the shared-message panel is shown and
 * filled from that Stream, one helper per part; otherwise the panel is hidden. Views are looked up
 * once in the constructor, and visibilities are set again on each bind because RecyclerView reuses
 * holders.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import com.vmware.ixlerio.ui.stream.supportClasses.DetailMessageStatisticView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Actor;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.ixlerio.ui.stream.fragments.StreamHost;
import com.vmware.socialcast.ui.stream.items2.ChatStreamItem;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.HtmlUtils;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.util.StringUtils;

import java.util.List;

public class StreamDetailHolder extends StreamMessageViewHolder {

  private FrameLayout avatarFrame;
  private UserLabelView labelView;
  private StreamMessageRecipientView recipientView;
  private TextView detailText;
  private TextView detailTitle;
  private SCTextHTMLView detailHtml;
  private DetailMessageStatisticView statisticView;
  private DetailCommentActionView actionView;
  private HorizontalScrollView imageSlider;
  private LinearLayout attachmentContainer;
  private RelativeLayout extensionView;
  private RelativeLayout sharedMessageView;
  private LinearLayout bannerView;
  private Activity activity3;

  /**
   * The activity comes from the StreamHost and is kept in activity3 for intents, avatar binding
   * and linkifying; labelView receives it right after lookup.
   */
  public StreamDetailHolder(View itemView, StreamHost streamHost) {
    super(streamHost.getActivity(), itemView);
    activity3 = streamHost.getActivity();
    detailText = (TextView) itemView.findViewById(R.id.detailTextView);
    detailTitle = (TextView) itemView.findViewById(R.id.detailTitleTextView);
    detailHtml = (SCTextHTMLView) itemView.findViewById(R.id.detailTextWebView);
    avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);
    labelView = (UserLabelView) itemView.findViewById(R.id.detailLabelView);
    labelView.setActivityContext(activity3);
    recipientView = (StreamMessageRecipientView) itemView.findViewById(R.id.detailRecipientView);
    statisticView = (DetailMessageStatisticView) itemView.findViewById(R.id.detailMessageStasticView);
    actionView = (DetailCommentActionView) itemView.findViewById(R.id.detailActionView);
    imageSlider = (HorizontalScrollView) itemView.findViewById(R.id.detailImageSlider);
    attachmentContainer = (LinearLayout) itemView.findViewById(R.id.detailFileAttachmentContainer);
    extensionView = (RelativeLayout) itemView.findViewById(R.id.detailExtensionView);
    sharedMessageView = (RelativeLayout) itemView.findViewById(R.id.shared_message_in_post);
    bannerView = (LinearLayout) itemView.findViewById(R.id.detailBannerView);
  }

  @Override
  protected void bind(ListItem item) {
    // Any other ListItem type makes this cast throw; items whose model is not a Message2 leave the
    // views as they were.
    final ChatStreamItem item2 = (ChatStreamItem) item;
    if (item2.getModel() instanceof Message2) {
      final Message2 message = (Message2) item2.getModel();
      // splitAttachments comes from the base holder; its first list feeds the image slider and its
      // second the file container, and each list's size sets its view's visibility in bindMessage.
      List<List<Attachment>> allAttachment = splitAttachments((FeedItem) message);
      List<Attachment> images = allAttachment.get(0);
      List<Attachment> attachments = allAttachment.get(1);
      // An empty list skips filling its view, and bindMessage then hides that view.
      if (images.size() > 0) {
        showImages(imageSlider, images, activity3);
      }
      if (attachments.size() > 0) {
        showAttachments(attachmentContainer, message, attachments, activity3);
      }
      bindMessage(message, images, attachments);
      // A non-null getStream() marks a message that shares another post; every shared helper below
      // reads that nested Stream, not the message itself.
      if (message.getStream() != null) {
        sharedMessageView.setVisibility(View.VISIBLE);
        bindSharedTitle(message);
        bindSharedUserName(message);
        bindSharedAvatar(message);
        bindSharedText(message);
        bindFiles(message);
        bindImages(message);
        bindLink(message);
        // Tapping anywhere on the shared panel opens DetailActivity for the nested post.
        sharedMessageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openDetail(message);
          }
        });
      } else {
        sharedMessageView.setVisibility(View.GONE);
      }
    }
  }

  protected void openDetail(Message2 message) {
    Intent intent = new Intent(activity3, DetailActivity.class);
    // The extra key is UI_PARAMS_SELECTED_MESSAGE_ID, and its value is the nested Stream's
    // getTitle() result.
    intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getStream().getTitle());
    activity3.startActivity(intent);
  }



  protected int bannerVisibility(Message2 message) {
    String slug = message.getSlug();
    // Only the slugs group_broadcast_message and broadcast_message show the banner; equals is
    // called on the constant, so a null slug just yields GONE.
    if ("group_broadcast_message".equals(slug) || "broadcast_message".equals(slug)) {
      return View.VISIBLE;
    }
    return View.GONE;
  }

  private void bindMessage(final Message2 message, List<Attachment> images, List<Attachment> attachments) {
    bannerView.setVisibility(bannerVisibility(message));
    showPreview(extensionView, activity3, message);

    AvatarBadgeBinder.bindUserAvatar(activity3, avatarFrame, message.getOwner());
    avatarFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The owner's id is read when the avatar is tapped, not when it is bound.
        AvatarBadgeBinder.dispatchServiceAction(activity3,
            message.getOwner().getId());
      }
    });
    labelView.setMessage(message);
    recipientView.setMessage(message);
    bindDetail(message);

    // Both checks run on every bind, so a reused holder does not keep a slider or file list shown
    // for an earlier message.
    if (images.size() == 0) {
      imageSlider.setVisibility(View.GONE);
    } else {
      imageSlider.setVisibility(View.VISIBLE);
    }
    if (attachments.size() == 0) {
      attachmentContainer.setVisibility(View.GONE);
    } else {
      attachmentContainer.setVisibility(View.VISIBLE);
    }
    statisticView.setMessage(message);
    actionView.setMessage(message);
  }



  protected void bindDetailText(Stream message) {
    // The title shows only when getTitle2 is non-null and non-empty; otherwise it is hidden.
    if (message != null && message.getTitle2() != null && !message.getTitle2().isEmpty()) {
      String title = message.getTitle2();
      detailTitle.setMovementMethod(LinkMovementMethod.getInstance());
      // With an image URI, the view is cleared and then given the linkifyWithHeader result built
      // from the title, the URI string and the subscribers.
      if (message.getImageUri() != null && !StringUtils.isEmpty(message.getImageUri())) {
        detailTitle.setText("");
        detailTitle.setText(SpannableLinkifier.getInstance().linkifyWithHeader(activity3,
            detailTitle, title, message.getImageUri().toString(), null,
            message.getSubscribers()));
      } else {
        // Without one, the raw title is set first and then replaced by what linkifyAll returns for
        // the same view.
        detailTitle.setText(title);
        detailTitle.setText(SpannableLinkifier.getInstance().linkifyAll(activity3, detailTitle, message.getSubscribers()));
      }
      detailTitle.setVisibility(View.VISIBLE);
    } else {
      detailTitle.setVisibility(View.GONE);
    }
  }

  private void bindSharedUserName(final Message2 message) {
    TextView userNameTextView = (TextView) sharedMessageView.findViewById(R.id.shared_message_user_name);
    userNameTextView.setText(message.getStream().getOwner().getName());
    // The background, compound drawables and text colour are reset to fixed values on each bind.
    userNameTextView.setBackgroundColor(Color.WHITE);
    userNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    userNameTextView.setTextColor(Color.parseColor("#444444"));

    userNameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AvatarBadgeBinder.dispatchServiceAction(activity3, message.getStream().getOwner().getId());
      }
    });
  }

  private void bindSharedTitle(final Message2 message) {
    TextView title = (TextView) sharedMessageView.findViewById(R.id.shared_message_title);
    // A null or empty nested title hides the view and returns before a click handler is attached.
    if (message.getStream().getTitle2() == null || message.getStream().getTitle2().isEmpty()) {
      title.setVisibility(View.GONE);
      return;
    }
    title.setVisibility(View.VISIBLE);
    title.setText(message.getStream().getTitle2());
    title.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping opens the nested Stream's getImageUri with ACTION_VIEW in a new task; a null URI
        // makes the tap do nothing.
        Uri uri = message.getStream().getImageUri();
        if (uri != null) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(uri);
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          sharedMessageView.getContext().startActivity(intent);
        }
      }
    });
  }

  private void bindFiles(Message2 message) {
    LinearLayout filesContainer = (LinearLayout) sharedMessageView.findViewById(R.id.files_container);
    filesContainer.setVisibility(View.VISIBLE);
    // Old children are removed first, so rebinding a reused holder does not stack file rows.
    filesContainer.removeAllViews();
    showAttachments(filesContainer, message, message.getStream().getSources(), activity3);
  }

  private void bindLink(Message2 message) {
    RelativeLayout linkContainer = (RelativeLayout) sharedMessageView.findViewById(R.id.link_container);
    ImageView linkThumbnail = (ImageView) sharedMessageView.findViewById(R.id.link_thumbnail);
    TextView linkTitle = (TextView) sharedMessageView.findViewById(R.id.link_title);
    TextView linkDescription = (TextView) sharedMessageView.findViewById(R.id.link_description);
    Context context = linkContainer.getContext();
    Actor actor = message.getStream().getActor();
    // A null actor hides the link container; otherwise bindLinkPreview fills it.
    bindLinkPreview(linkContainer, linkThumbnail, linkTitle, linkDescription, context, actor);
  }

  private void bindLinkPreview(RelativeLayout linkContainer, ImageView linkThumbnail, TextView linkTitle, TextView linkDescrption, final Context context, Actor actor) {
    if (actor != null) {
      linkContainer.setVisibility(View.VISIBLE);
      // A non-null actor must be an OEmbed, or this cast throws ClassCastException.
      final OEmbed oembed = (OEmbed) actor;
      // An empty thumbnail URL falls back to the avatar_link drawable; otherwise the image is
      // loaded from the URL.
      if (TextUtils.isEmpty(oembed.getThumbnailUrl())) {
        linkThumbnail.setImageResource(R.drawable.avatar_link);
      } else {
        MediaUtils.loadImage(context, oembed.getThumbnailUrl(), linkThumbnail);
      }
      // An empty link title hides the title view, while the description is set whatever its value.
      if (TextUtils.isEmpty(oembed.getTitle())) {
        linkTitle.setVisibility(View.GONE);
      } else {
        linkTitle.setVisibility(View.VISIBLE);
        linkTitle.setText(oembed.getTitle());
      }
      linkDescrption.setText(oembed.getDescription());
      linkContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A null URL makes the tap do nothing; otherwise the URL is parsed and opened with
          // ACTION_VIEW in a new task.
          if (oembed.getUrl() == null) {
              return;
          }
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(oembed.getUrl()));
          intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      });
    } else {
      linkContainer.setVisibility(View.GONE);
    }
  }

  private void bindSharedText(Message2 message) {
    TextView textView = (TextView) sharedMessageView.findViewById(R.id.shared_message_text);
    // The nested subtitle is first parsed as HTML into the view, then linkifyAllWithReadState
    // returns the linked text; the view is hidden when that result is empty.
    textView.setText(HtmlUtils.fromHtml(message.getStream().getSubtitle()));
    CharSequence text = SpannableLinkifier.getInstance().linkifyAllWithReadState(activity3,
        textView, message.getStream().getSubscribers(), false);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    if (text.length() == 0) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    }
  }

  private void bindSharedAvatar(final Message2 message) {
    FrameLayout avatar = (FrameLayout) sharedMessageView.findViewById(R.id.share_message_user_avatar_frame);
    AvatarBadgeBinder.bindUserAvatar(activity3, avatar, message.getStream().getOwner());
    avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AvatarBadgeBinder.dispatchServiceAction(activity3,
            message.getStream().getOwner().getId());
      }
    });
  }

  private void bindImages(Message2 message) {
    HorizontalScrollView sharedImageSlider = (HorizontalScrollView) sharedMessageView.findViewById(R.id.images_scroll_view);
    sharedImageSlider.setVisibility(View.VISIBLE);
    // The shared slider is made visible and filled from the nested Stream's getSources().
    showImages(sharedImageSlider, message.getStream().getSources(), activity3);
  }

  protected void bindDetail(Stream message) {
    // When shouldShow is false, the text is emptied and both the text and HTML views are hidden.
    if (!shouldShow((FeedItem) message)) {
      detailText.setText("");
      detailText.setVisibility(View.GONE);
      detailHtml.setVisibility(View.GONE);
    } else {
      bindDetailText(message);
      // A non-null getName() routes the body to showHtmlBody; otherwise showText fills detailText
      // and also receives the HTML view.
      if (message.getName() != null) {
        showHtmlBody(activity3, detailText, message);
      } else {
        showText(detailText, message, detailHtml);
      }
    }
  }

}
