/*
 * Binds one ChatMessage, taken from a MessageItem, into a reused chat row. The row shows the
 * message text rendered from HTML with mentions linked, the author header, the like count, a
 * bookmark flag, a link preview, any shared or replied-to item drawn into a nested container,
 * image and file attachments, and the delivery state. The constructor looks up the row views once
 * and installs the long-press handlers. bindItem then resets and refills each section on every
 * bind, so a reused row keeps nothing from its previous message. Long presses and delivery retries
 * go to the Listener by adapter position, and the Listener's host activity supplies the inflater,
 * resources and every started intent.
 */
package com.vmware.socialcast.ui.group.renderers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.htmlspanner.HtmlSpanner;
import com.vmware.socialcast.htmlspanner.style.SizeStyle;
import com.vmware.socialcast.htmlspanner.style.SpanStyleBuilder;
import com.vmware.socialcast.model.Actor;
import com.vmware.socialcast.model.Attachment;
import com.vmware.socialcast.model.ChatMessage;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.Group2;
import com.vmware.socialcast.model.GroupLike;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.OEmbed;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.network.AttachmentManager;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.group.list.AbstractItem;
import com.vmware.socialcast.ui.group.list.MessageItem;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.HtmlUtils;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.util.DateUtils3;
import com.vmware.socialcast.util.StringUtils;
import com.vmware.socialcast.util.ThemeColors;

import java.util.List;

/**
 * Renders a chat message row: its text, author, likes, link preview, attachments,
 * shared or replied-to content and delivery state.
 */
public class ChatMessageRenderer extends GroupItemHolder {

    private RelativeLayout contentGroup;
    private TextView chatText;
    
    private FrameLayout avatarFrame;

    private TextView userName;
    private TextView sharedUserName;
    private TextView timeStamp;
    private TextView likeCount;
    private ImageView bookmarkIcon;
    private ProgressBar progressBar;
    private RelativeLayout linkContainer;
    private LinearLayout filesContainer;
    private RelativeLayout sharedMessageContainer;
    private HorizontalScrollView imagesScrollView;
    private ViewGroup deliveryStatusLayout;

    private Activity activity;
    private LayoutInflater layoutInflater;
    private View.OnLongClickListener textLongClickListener;
    private View.OnLongClickListener longClickListener;
	/**
	 * One size style is shared by every HtmlSpanner this holder creates, so the main chat text and
	 * nested shared text render at the same chat_text_default_size.
	 */
	private SpanStyleBuilder spanStyles;
    /**
     * Set as the span renderer on each HtmlSpanner, so links in rendered HTML are handled by
     * SocialLinkClickHandler.
     */
    private SocialLinkClickHandler textProcessor;
    
    /**
     * Receives long-press and retry events and supplies the host activity; it must be non-null
     * when the constructor runs, because the activity is read from it there.
     */
    private Listener callback;

    /**
     * Callbacks from a row to its list host. Both event methods are called only with a real
     * adapter position, never -1.
     */
    public interface Listener {
        void onItemLongPressed(int position);
        void onDeliveryRetry(int position);

        Activity getHostActivity();

    }

    public ChatMessageRenderer(View itemView, Listener callback) {
        super(itemView);

        this.callback = callback;
        // Read once and kept for the holder's lifetime. The inflater, resources, HtmlSpanner
        // context and most started activities all come from this activity.
        activity = callback.getHostActivity();

        contentGroup = (RelativeLayout) itemView.findViewById(R.id.chat_content_view_group);
        chatText = (TextView) itemView.findViewById(R.id.chat_text);
        avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_frame);

        userName = (TextView) itemView.findViewById(R.id.user_name);
        sharedUserName = (TextView) itemView.findViewById(R.id.user_name_shared_message);
        timeStamp = (TextView) itemView.findViewById(R.id.time_stamp);
        likeCount = (TextView) itemView.findViewById(R.id.like_data);
        bookmarkIcon = (ImageView) itemView.findViewById(R.id.bookmark_status);
        progressBar = (ProgressBar) itemView.findViewById(R.id.edit_message_in_progress);
        linkContainer = (RelativeLayout) itemView.findViewById(R.id.link_container);
        filesContainer = (LinearLayout) itemView.findViewById(R.id.files_container);
        sharedMessageContainer = (RelativeLayout) itemView.findViewById(R.id.shared_message_in_chat);

        imagesScrollView = (HorizontalScrollView) itemView.findViewById(R.id.images_scroll_view);
        deliveryStatusLayout = (ViewGroup) itemView.findViewById(R.id.chat_delivery_status_layout);

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This text listener tags the pressed view with "LongClickedTag" before reporting. The
        // plain listener below reports without touching tags.
        textLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag("LongClickedTag");
                return handleLongClick();
            }
        };

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClick();
            }
        };

        // Every part of the row reports the same long press for this position, so pressing any of
        // them has one effect.
        contentGroup.setOnLongClickListener(longClickListener);
        avatarFrame.setOnLongClickListener(longClickListener);
        userName.setOnLongClickListener(longClickListener);
        sharedUserName.setOnLongClickListener(longClickListener);
        timeStamp.setOnLongClickListener(longClickListener);
        likeCount.setOnLongClickListener(longClickListener);
        bookmarkIcon.setOnLongClickListener(longClickListener);
        chatText.setOnLongClickListener(textLongClickListener);
        linkContainer.setOnLongClickListener(longClickListener);
        sharedMessageContainer.setOnLongClickListener(longClickListener);
        
        // The size is passed as PX because getDimension has already converted the dimen resource
        // to pixels.
        spanStyles = new SpanStyleBuilder()
        .setSizeStyle(new SizeStyle(activity.getResources().getDimension(R.dimen.chat_text_default_size), SizeStyle.SizeUnit.PX));
        textProcessor = new SocialLinkClickHandler(activity);
    }

    /**
     * Consumes the press only when the holder has an adapter position. getPosition returns -1 when
     * it has none, and the press is then left unhandled by returning false.
     */
    private boolean handleLongClick() {
        int position = getPosition();
        if (position != -1) {
            callback.onItemLongPressed(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The holder is reused for different messages, so each section is reset before it is filled.
     * Order matters: the fallback text check follows both text paths, and the shared/replied
     * blocks overwrite the userName header set earlier.
     */
    @Override
    public void bindItem(AbstractItem item) {
        MessageItem messageItem = (MessageItem) item;
        final ChatMessage message = messageItem.getMessage();

        Spannable linkifiedText = null;
        // A message with a name renders that name as HTML through HtmlSpanner and links mentions
        // only. Otherwise the subtitle is flattened from HTML and all links are linked.
        if (message.getName() != null) {
        	String text = message.getName();  
        	HtmlSpanner spanner = new HtmlSpanner(activity);
    		spanner.setStyleBuilder(spanStyles);
    		spanner.setSpanRenderer(textProcessor);
    		spanner.setTextView(chatText);
    		SpannableStringBuilder displayMessage = spanner.fromHtml(text);
    		linkifiedText = SpannableLinkifier.getInstance().linkifyMentions(activity, displayMessage, message.getSubscribers(), messageItem.isSelected());
    		// An empty result hides the text view instead of leaving a blank line in the row.
    		if (linkifiedText.length() == 0) {
    			chatText.setVisibility(View.GONE);
    		} else {
                chatText.setVisibility(View.VISIBLE);
    			chatText.setText(linkifiedText);
    			chatText.setMovementMethod(LinkMovementMethod.getInstance());
    		}
        } else {
            String text = HtmlUtils.fromHtml(message.getSubtitle());
            chatText.setText(text);
            // The linkifier is given the TextView rather than a string, so the flattened text must
            // be set first. The linked result then replaces it.
            CharSequence linkedText = SpannableLinkifier.getInstance().linkifyAllWithReadState(activity, chatText, message.getSubscribers(), messageItem.isSelected());
            chatText.setMovementMethod(LinkMovementMethod.getInstance());
            if (linkedText.length() == 0) {
                chatText.setVisibility(View.GONE);
            } else {
                chatText.setVisibility(View.VISIBLE);
                chatText.setText(linkedText);
            }
        }

        // This is a fallback when neither path produced text. linkifiedText stays null on the
        // subtitle path, so the subtitle is checked separately. For example, with a null name, an
        // empty subtitle and title2 "Hi", the text view is made visible showing "Hi".
        if (TextUtils.isEmpty(linkifiedText) && TextUtils.isEmpty(message.getSubtitle()) && !TextUtils.isEmpty(message.getTitle2())) {
            chatText.setVisibility(View.VISIBLE);
            chatText.setText(message.getTitle2());
        }

        User owner = message.getOwner();
        AvatarBadgeBinder.bindUserAvatar(activity, avatarFrame, owner, 3);
        // The avatar, name and shared name each dispatch the owner's service action. Each listener
        // reads message.getOwner() again at tap time.
        avatarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, message.getOwner().getId());
            }
        });
        userName.setText(owner.getName());
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, message.getOwner().getId());
            }
        });
        sharedUserName.setText(owner.getName());
        sharedUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, message.getOwner().getId());
            }
        });
        timeStamp.setText(DateUtils3.formatDate(message.getCreatedAt()));

        // The bookmark icon is shown whenever the message carries any flag value, and hidden when
        // it has none.
        if (message.getFlag() == null) { 
            bookmarkIcon.setVisibility(View.GONE);  
        } else {
            bookmarkIcon.setVisibility(View.VISIBLE);  
        }

        bindLikes(message);

        // The preview is hidden first so a reused row drops the previous message's preview. It is
        // shown again only when this message has an actor.
        linkContainer.setVisibility(View.GONE);
        if (message.getActor() != null) {
        	bindLinkPreview(message);
        }

        sharedMessageContainer.setVisibility(View.GONE);
        sharedUserName.setVisibility(View.GONE);
        // The three cases are checked in turn, not as alternatives. When more than one holds, the
        // later one's header text and nested content replace the earlier. In each case userName is
        // cleared and given the action text, while sharedUserName keeps the owner's name.
        if (message.hasSharedMessage()) {
        	sharedUserName.setVisibility(View.VISIBLE);
        	userName.setText("");
        	userName.append(activity.getString(R.string.group_shared_a_message));
        	bindSharedDetails(message, message.getStream());
		}
        if (message.hasReferencedObject()) {
        	sharedUserName.setVisibility(View.VISIBLE);
        	userName.setText("");
        	userName.append(activity.getString(R.string.one_one_replied_to_a_message));
        	bindSharedDetails(message, message.getReferencedObject());
		}
        if (message.hasReferencedComment()) {
        	sharedUserName.setVisibility(View.VISIBLE);
        	userName.setText("");
        	userName.append(activity.getString(R.string.one_one_replied_to_a_message));
        	bindSharedPost(message, message.getReferencedComment());
		}

        // Both attachment areas start hidden, and stay hidden when sources is null.
        imagesScrollView.setVisibility(View.GONE);
        filesContainer.setVisibility(View.GONE);
        if (message.getSources() != null) {
            bindFeedImages(message);
            bindFeedFiles(message);
        }

        // This runs last, so the delivery-state text color applies over the text bound above.
        bindDeliveryStatus(message);
    }

	/**
	 * Fills the nested container for a replied-to comment. It uses the same child views as
	 * bindSharedDetails, but binds no title or group line. The author header gets an empty message
	 * type, so it always takes the plain white style.
	 */
	private void bindSharedPost(final ChatMessage message, DetailedFeedItem feedItem) {
		if (message == null || feedItem == null) {
			return;
		}
	    sharedMessageContainer.setVisibility(View.VISIBLE);
	    sharedMessageContainer.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		openDetail(message);
	    	}
	    });
	    if (feedItem.getDetails() != null) {
	    	bindAvatar(feedItem.getDetails());
	    }
	    if (feedItem.getDetails() != null) {
	    	bindUserName(feedItem.getDetails(), "");
	    }
	    bindViewOriginal(message);
	    // Text is bound only when a subtitle exists. bindMessageText then prefers the item's link
	    // as HTML and uses the subtitle only when the link is null.
	    if (feedItem.getSubtitle() != null) {
	    	bindMessageText(feedItem.getLink(), feedItem.getSubtitle(), feedItem.getItems());
	    }
	    // bindLink hides the nested link preview when the actor is null. bindImages and bindFiles
	    // always make their areas visible and clear them; with a null list they stay empty.
	    bindLink(feedItem.getActor());
	    bindImages(feedItem.getSources());
	    bindFiles(feedItem.getSources());
	}

	/**
	 * Called only when the message has an actor, which must be an OEmbed. The views are found
	 * inside the row-level linkContainer.
	 */
	private void bindLinkPreview(final ChatMessage message) {
		linkContainer.setVisibility(View.VISIBLE);
    	ImageView linkThumbnail = (ImageView) linkContainer.findViewById(R.id.link_thumbnail);
    	TextView linkTitle = (TextView) linkContainer.findViewById(R.id.link_title);
    	TextView linkDesription = (TextView) linkContainer.findViewById(R.id.link_description);
    	OEmbed oembed = (OEmbed) message.getActor();
    	bindLinkViews(linkContainer, linkThumbnail, linkTitle, linkDesription, itemView.getContext(), oembed);
	}
    
    /**
     * Fills the nested container from a Stream, for a shared message or a replied-to object. The
     * stream's slug is passed to bindUserName as the message type, which picks the broadcast or
     * plain header style. The name is bound only when both the owner and the slug are non-null.
     */
    private void bindSharedDetails(final ChatMessage message, Stream stream) {
        if (message == null || stream == null) {
            return;
        }
        sharedMessageContainer.setVisibility(View.VISIBLE);
        sharedMessageContainer.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		openDetail(message);
        	}
        });
        if (stream.getOwner() != null) {
            bindAvatar(stream.getOwner());
        }
        if (stream.getOwner() != null && stream.getSlug() != null) {
            bindUserName(stream.getOwner(), stream.getSlug());
        }
        bindSharedTitle(stream.getTitle2(), stream.getImageUri());

        if (stream.getMessages() != null) {
            bindGroupLevel(stream.getMessages());
        }
        bindViewOriginal(message);        
        if (stream.getSubtitle() != null) {
            bindMessageText(stream.getName(), stream.getSubtitle(), stream.getSubscribers());
        }
        bindLink(stream.getActor());
        bindImages(stream.getSources());
        bindFiles(stream.getSources());
    }

    /**
     * The title is shown only when it is non-empty. Tapping it opens the URI with ACTION_VIEW, and
     * does nothing when the URI is null.
     */
    private void bindSharedTitle(String title, final Uri uri) {
        TextView titleTextView = (TextView) sharedMessageContainer.findViewById(R.id.shared_message_title);
        if (title != null && !title.isEmpty()) {
        	titleTextView.setVisibility(View.VISIBLE);
        	titleTextView.setText(title);
            titleTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (uri != null) {
                    	Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // NEW_TASK is needed because the intent is started from the view's
                        // context, which need not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sharedMessageContainer.getContext().startActivity(intent);                  
                    } 
                }
            });
        } else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the files_container inside the nested shared container. That is a different view
     * from the row-level filesContainer field, which it shadows here.
     */
    private void bindFiles(List<Attachment> fileSources) {
        LinearLayout filesContainer = (LinearLayout) sharedMessageContainer.findViewById(R.id.files_container);
        filesContainer.setVisibility(View.VISIBLE);
        filesContainer.removeAllViews();
        addFileViews(filesContainer, fileSources);
    }

    /**
     * Adds one tappable row for each attachment without a preview. addImageViews takes exactly the
     * attachments that have one, so from the same list each attachment appears in only one of the
     * two areas.
     */
    private void addFileViews(LinearLayout container, List<Attachment> fileSources) {
        if (fileSources == null) {
            return;
        }
        for (final Attachment attachment : fileSources) {
            if (MediaUtils.hasPreview(attachment)) {
                continue;
            }

            // Inflated with attachToRoot false so the view gets the container's layout params. It
            // is then added to the container explicitly below.
            TextView fileAttachment = (TextView) layoutInflater.inflate(R.layout.file_attachment_layout, container, false);
            fileAttachment.setText(attachment.getFileName());
            fileAttachment.setCompoundDrawablesWithIntrinsicBounds(MediaUtils.iconForAttachment(attachment), 0, 0, 0);
            fileAttachment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	openFile(attachment, v);
                }
            });
            container.addView(fileAttachment);
            fileAttachment.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Wraps the tapped view in a MenuAnchor and passes it, with the host activity and the
     * attachment, to AttachmentManager.
     */
    protected void openFile(final Attachment attachment, View anchorView) {
    	AttachmentManager.MenuAnchor menuAnchor = new AttachmentManager.MenuAnchor(anchorView);
        AttachmentManager.getInstance().openAttachment(callback.getHostActivity(), attachment, menuAnchor);
    }

    private void bindImages(final List<Attachment> attachments) {
        HorizontalScrollView imagesScrollView = (HorizontalScrollView) sharedMessageContainer.findViewById(R.id.images_scroll_view);
        imagesScrollView.setVisibility(View.VISIBLE);
        LinearLayout imagesContainer = (LinearLayout) imagesScrollView.findViewById(R.id.all_images);
        imagesContainer.removeAllViews();
        addImageViews(sharedMessageContainer.getContext(), imagesContainer, attachments);
    }

    /**
     * Adds one image for each attachment that has a preview, loaded from its image URI. Tapping an
     * image opens the gallery over the whole list, starting at that attachment, so the full list
     * is captured rather than only the previewable ones.
     */
    private void addImageViews(final Context context, LinearLayout container, final List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (final Attachment attachment : attachments) {
            if (MediaUtils.hasPreview(attachment)) {
                ImageView image = (ImageView) layoutInflater.inflate(R.layout.attached_image_layout, container, false);
				MediaUtils.loadImage(context, attachment.getImageUri().toString(), image);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AttachmentManager.getInstance().openGallery(attachments, attachment, activity);
                    }
                });
                container.addView(image);
                image.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * These link views are found inside the nested shared container and are distinct from the
     * row's own linkContainer field.
     */
    private void bindLink(Actor actor) {
    	RelativeLayout linkContainer = (RelativeLayout) sharedMessageContainer.findViewById(R.id.link_container);
        linkContainer.setOnLongClickListener(longClickListener);
    	ImageView linkThumbnail = (ImageView) sharedMessageContainer.findViewById(R.id.link_thumbnail);
    	TextView linkTitle = (TextView) sharedMessageContainer.findViewById(R.id.link_title);
    	TextView linkDesription = (TextView) sharedMessageContainer.findViewById(R.id.link_description);
    	bindLinkViews(linkContainer, linkThumbnail, linkTitle, linkDesription, sharedMessageContainer.getContext(), actor);
    }

	/**
	 * Used by both the row preview and the nested preview. A null actor hides the container;
	 * otherwise the actor must be an OEmbed. An empty thumbnail URL falls back to the avatar_link
	 * drawable, and an empty title hides the title view. A tap opens the URL with ACTION_VIEW,
	 * unless the URL is null.
	 */
	private void bindLinkViews(RelativeLayout linkContainer,
			ImageView linkThumbnail, TextView linkTitle, TextView linkDesription, final Context context, Actor actor) {
    	if (actor != null) {
            linkContainer.setVisibility(View.VISIBLE);
            final OEmbed oembed = (OEmbed) actor;
            if (TextUtils.isEmpty(oembed.getThumbnailUrl())) {
            	linkThumbnail.setImageResource(R.drawable.avatar_link);
			} else {
				MediaUtils.loadImage(context, oembed.getThumbnailUrl(), linkThumbnail);
			}
            if (TextUtils.isEmpty(oembed.getTitle())) {
            	linkTitle.setVisibility(View.GONE);
			} else {
				linkTitle.setVisibility(View.VISIBLE);
				linkTitle.setText(oembed.getTitle());
			}
            linkDesription.setText(oembed.getDescription());
            linkContainer.setOnClickListener(new OnClickListener() {
            	
            	@Override
            	public void onClick(View v) {
            		if (oembed.getUrl() == null) {
            			return;
            		}
            		Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.setData(Uri.parse(oembed.getUrl()));
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			context.startActivity(intent);
            	}
            	
            	
            });
    	} else {
    		linkContainer.setVisibility(View.GONE);
    	}
	}  
    
    /**
     * When linkTitle is non-null it is rendered as HTML, the same way as the main chat text, and
     * text is ignored. Otherwise text is flattened from HTML and all links are linked. The
     * selection flag is always false for nested text. The long-press listener is created again on
     * each bind and tags the view like the main text listener.
     */
    private void bindMessageText(String linkTitle, String text, List<GroupLike> subscribers) {
    	TextView messageText = (TextView) sharedMessageContainer.findViewById(R.id.shared_message_text);
    	if (linkTitle != null) {
    		HtmlSpanner spanner = new HtmlSpanner(activity);
    		spanner.setStyleBuilder(spanStyles);
    		spanner.setSpanRenderer(textProcessor);
    		spanner.setTextView(messageText);
    		
    		SpannableStringBuilder displayMessage = spanner.fromHtml(linkTitle);
    		Spannable linkifiedText = SpannableLinkifier.getInstance().linkifyMentions(activity, displayMessage, subscribers, false);
    		if (linkifiedText.length() == 0) {
    			messageText.setVisibility(View.GONE);
    		} else {
    			messageText.setVisibility(View.VISIBLE);
    			messageText.setText(linkifiedText);
    			messageText.setMovementMethod(LinkMovementMethod.getInstance());
    		}
    	} else {
            String htmlString = HtmlUtils.fromHtml(text);
    		messageText.setText(htmlString);
    		CharSequence sequence = SpannableLinkifier.getInstance().linkifyAllWithReadState(activity, messageText, subscribers, false);
    		messageText.setMovementMethod(LinkMovementMethod.getInstance());
    		if (sequence.length() == 0) {
    			messageText.setVisibility(View.GONE);
    		} else {
    			messageText.setVisibility(View.VISIBLE);
    			messageText.setText(sequence);
    		}
    	}
        messageText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                v.setTag("LongClickedTag");
                return handleLongClick();
            }
        });
    }

    /**
     * Both tap and long press are set on every bind. The tap opens the same detail screen as
     * tapping the container itself.
     */
    private void bindViewOriginal(final ChatMessage message) {
		TextView viewOriginal = (TextView) sharedMessageContainer.findViewById(R.id.view_original_shared_message);
		viewOriginal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDetail(message);
				
			}
		});
        viewOriginal.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag("LongClickedTag");
                return handleLongClick();
            }
        });
	}

    /**
     * Only the first entry is shown, and it must be a Group2. An empty or null list makes the icon
     * and name INVISIBLE, so they keep their layout space. Tapping the name opens GroupActivity
     * with that group's id.
     */
    private void bindGroupLevel(List<Message> groups) {
    	ImageView groupIcon = (ImageView) sharedMessageContainer.findViewById(R.id.share_message_group_icon);
    	TextView groupTextView = (TextView) sharedMessageContainer.findViewById(R.id.shared_message_group_level);
    	if (groups == null || groups.size() == 0) {
			groupIcon.setVisibility(View.INVISIBLE);
			groupTextView.setVisibility(View.INVISIBLE);
		} else {
	    	final Message group = (Group2) groups.get(0);
	    	groupIcon.setVisibility(View.VISIBLE);
	        Drawable iconDrawable = sharedMessageContainer.getResources().getDrawable(R.drawable.icon_group_sm);
	        groupIcon.setImageDrawable(iconDrawable);
	        groupTextView.setVisibility(View.VISIBLE); 
	        groupTextView.setTextColor(ThemeColors.getBrandColor());
            groupTextView.setText(group.getName());
            groupTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GroupActivity.class);
	                intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", group.getId());
	                activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * The messageType picks the style. "broadcast_message" or "group_broadcast_message" give a
	 * brand-colored header with white text and a broadcast icon on the right. Any other value,
	 * including "", gives a white background, #444444 text and no icon. Each branch sets
	 * background, icon and text color, so a reused view never keeps the other style.
	 */
	private void bindUserName(final User user, String messageType) {
        TextView userHeaderName = (TextView) sharedMessageContainer.findViewById(R.id.shared_message_user_name);
        userHeaderName.setText(user.getName());
        if ("broadcast_message".equals(messageType) || "group_broadcast_message".equals(messageType)) {
            userHeaderName.setBackgroundColor(ThemeColors.getBrandColor());
            userHeaderName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_broadcast_message, 0);
            userHeaderName.setTextColor(Color.WHITE);
        } else {
            userHeaderName.setBackgroundColor(Color.WHITE);
            userHeaderName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            userHeaderName.setTextColor(Color.parseColor("#444444"));
        }
        userHeaderName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, user.getId());
            }
        });
    }

    /**
     * Binds the nested author's avatar with the overload that takes no extra number, unlike the
     * main row avatar. A tap dispatches that author's service action.
     */
    private void bindAvatar(final User owner) {
        FrameLayout imageFrame = (FrameLayout) sharedMessageContainer.findViewById(R.id.share_message_user_avatar_frame);
        AvatarBadgeBinder.bindUserAvatar(activity, imageFrame, owner);
        imageFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity, owner.getId());
            }
        });
    }

    /**
     * Opens DetailActivity for the item the message carries, checked in this order: referenced
     * comment, shared message, referenced object. Only the comment's title goes through
     * StringUtils.normalizeId; the other two titles are passed as they are. If none applies,
     * nothing starts.
     */
    protected void openDetail(ChatMessage message) {
    	if (message.hasReferencedComment()) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",
            		StringUtils.normalizeId(message.getReferencedComment().getTitle()));
            activity.startActivity(intent);
		} else if (message.hasSharedMessage()) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",
            		(message.getStream().getTitle()));
            activity.startActivity(intent);
    	} else if (message.hasReferencedObject()) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",
            		(message.getReferencedObject().getTitle()));
            activity.startActivity(intent);
        }
    }
    
    /**
     * States -1 and 2 use the not-sent color, as does any value not listed, such as 0. States 1,
     * 3, 4 and 5 use the common text color.
     */
    @SuppressWarnings("deprecation")
    private void setTextColorForState(int state) {
        switch (state) {          
            case -1:
                chatText.setTextColor(activity.getResources().getColor(R.color.not_sent_chat_text_color));
                break;
            case 1:
            case 4:
            case 5:
            	chatText.setTextColor(activity.getResources().getColor(R.color.common_text_color));
                break;
            case 2:
                chatText.setTextColor(activity.getResources().getColor(R.color.not_sent_chat_text_color));
                break;
            case 3:
                chatText.setTextColor(activity.getResources().getColor(R.color.common_text_color));
                break;
            default:
                chatText.setTextColor(activity.getResources().getColor(R.color.not_sent_chat_text_color));
        }
    }

    /**
     * The count comes from getSortOrder, and isEnabled picks the chat_likebyme_default icon over
     * chat_like_default. For example, sortOrder 3 with isEnabled true shows "3" with the likebyme
     * icon. A count of zero or less hides the view.
     */
    private void bindLikes(ChatMessage message) {
        if (message.getSortOrder() > 0) {
            likeCount.setText(String.valueOf(message.getSortOrder()));
            if (message.isEnabled()) {
                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_likebyme_default, 0, 0, 0);
            } else {
                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_like_default, 0, 0, 0);
            }
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    /**
     * Called only when sources is non-null. The strip is shown only when the list is non-empty and
     * MediaUtils.hasAttachments passes for the message.
     */
    private void bindFeedImages(ChatMessage message) {
        if (message.getSources().size() == 0) {
            imagesScrollView.setVisibility(View.GONE);
        } else {
            if (!MediaUtils.hasAttachments(message)) {
                imagesScrollView.setVisibility(View.GONE);
                return;
            }
            imagesScrollView.setVisibility(View.VISIBLE);
            LinearLayout imagesContainer = (LinearLayout) imagesScrollView.findViewById(R.id.all_images);
            imagesContainer.removeAllViews();
            addImageViews(itemView.getContext(), imagesContainer, message.getSources());
        }
    }

    /**
     * The row-level file list is shown whenever sources is non-empty, even if every attachment has
     * a preview and no file row is added.
     */
    private void bindFeedFiles(ChatMessage message) {
        if (message.getSources().size() == 0) {
            filesContainer.setVisibility(View.GONE);
        } else {
            filesContainer.setVisibility(View.VISIBLE);
            filesContainer.removeAllViews();
            addFileViews(filesContainer, message.getSources());
        }
    }

    /**
     * Worked cases: state -1 gives the not-sent color and a visible retry layout. State 4 gives
     * the common color, shows the progress bar and keeps a white background. State 5 gives the
     * common color and the accent_opacity background. Each view is set in both branches, so reuse
     * leaves nothing behind.
     */
    private void bindDeliveryStatus(ChatMessage message) {

        setTextColorForState(message.getLoadState());

        // -1 marks a failed delivery; tapping the status retries it
        if (message.getLoadState() == -1) {
            deliveryStatusLayout.setVisibility(View.VISIBLE);
            deliveryStatusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than at bind time, because the row
                    // may have moved in the list since it was bound.
                    int position = getPosition();
                    if (position != -1) {
                        callback.onDeliveryRetry(position);
                    }
                }
            });
        } else {
            deliveryStatusLayout.setVisibility(View.GONE);
        }

        if (message.getLoadState() == 4) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (message.getLoadState() == 5) {
            contentGroup.setBackgroundColor(activity.getResources().getColor(R.color.accent_opacity));
        } else {
            contentGroup.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }
}
