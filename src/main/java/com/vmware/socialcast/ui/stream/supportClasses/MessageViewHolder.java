/*
 * Binds one stream message row. bind handles only Message2 items: it splits the attachments into
 * images and other files, shows each group or hides its view, and then bindMessage fills the
 * banner, avatar, label, recipients, text, statistics and actions. Taps on text links, on the
 * touch overlay and on the load-more button all open the message through openMessage. When the
 * message carries a Stream, the bindShared methods fill an embedded shared-post block from it.
 * needsExpand estimates whether the text runs to three or more lines; if it does, the text is cut
 * to three lines and load-more is shown.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import com.vmware.ixlerio.ui.stream.supportClasses.StreamMessageActionView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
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
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.ClickableSpanMovementMethod;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.socialcast.ui.group.activities.GroupActivity;
import com.vmware.socialcast.ui.stream.activities.DetailActivity;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;
import com.vmware.socialcast.ui.utils.HtmlUtils;
import com.vmware.socialcast.ui.utils.MediaUtils;
import com.vmware.socialcast.ui.utils.UserStatus;
import com.vmware.socialcast.util.StringUtils;

import java.util.List;

public class MessageViewHolder extends StreamMessageViewHolder{

    private TextView textView;
    private TextView loadMoreButton;
    private View touchView;
    private SCTextHTMLView htmlView;
    private FrameLayout avatarFrame;
    private UserLabelView labelView;
    private StreamMessageStatisticView statisticView;
    private StreamMessageActionView actionView;
    private LinearLayout bannerView;
    private HorizontalScrollView imageSlider;
    private LinearLayout attachmentContainer;
    private RelativeLayout extensionView;
    private StreamMessageRecipientView recipientView;
    private TextView titleView;
    private TextView originalTextView;
    /**
     * The activity given to the constructor; every intent, avatar binding and linkify call in this
     * class uses it.
     */
    private Activity activity2;
   /**
    * Container of the embedded shared post; each bindShared method looks up its views under it.
    */
   private RelativeLayout sharedView;

    public MessageViewHolder(Activity activity, View view) {
        super(activity, view);
        this.activity2 = activity;
        touchView = view.findViewById(R.id.streamTouchCaptureView);
        bannerView = (LinearLayout) view.findViewById(R.id.streamBannerView);
        textView = (TextView) view.findViewById(R.id.streamTextView);
        titleView = (TextView) view.findViewById(R.id.streamTextTitleView);
        htmlView = (SCTextHTMLView) view.findViewById(R.id.streamTextHtmlView);
        loadMoreButton = (TextView)view.findViewById(R.id.loadMoreButton);
        avatarFrame = (FrameLayout) view.findViewById(R.id.user_avatar_frame);
        labelView = (UserLabelView) view.findViewById(R.id.streamLabelView);
        labelView.setActivityContext(this.activity2);
        recipientView = (StreamMessageRecipientView) view.findViewById(R.id.streamRecipientView);
        statisticView = (StreamMessageStatisticView) view.findViewById(R.id.streamStatisticView);
        statisticView.setVisibility(View.VISIBLE);
        actionView = (StreamMessageActionView) view.findViewById(R.id.streamActionView);
        actionView.setVisibility(View.VISIBLE);
        originalTextView = (TextView) view.findViewById(R.id.viewOriginalMessageTextView);
        imageSlider = (HorizontalScrollView) view.findViewById(R.id.streamImageSlider);
        attachmentContainer = (LinearLayout) view.findViewById(R.id.streamFileAttachmentContainer);
        extensionView = (RelativeLayout) view.findViewById(R.id.streamExtensionView);
        sharedView = (RelativeLayout) view.findViewById(R.id.shared_message_in_post);
    }

    @Override
    protected void bind(ListItem item) {
        // The superclass binding runs first, before any of this row's own views are set.
        super.bind(item);
        final MessageItem messageItem = (MessageItem) item;

        // An item whose message is not a Message2 gets only the superclass binding, and this
        // holder's views keep their earlier state.
        if (messageItem.getMessage() instanceof Message2) {
            final Message2 message = (Message2) messageItem.getMessage();
            // Index 0 of the result holds the image attachments and index 1 the remaining files.
            List<List<Attachment>> attachList = splitAttachments((FeedItem) message);
            List<Attachment> imageAttachments = attachList.get(0);
            List<Attachment> attachments = attachList.get(1);
            if (imageAttachments.size() > 0) {
            	imageSlider.setVisibility(View.VISIBLE);
              showImages(imageSlider, imageAttachments,activity2);            	
            }
            else {
            	imageSlider.setVisibility(View.GONE);
            }
            if (attachments.size() > 0) {
            	attachmentContainer.setVisibility(View.VISIBLE);
            	showAttachments(attachmentContainer, message, attachments,activity2);
            }
            else {
            	attachmentContainer.setVisibility(View.GONE);
            }
            showPreview(extensionView, activity2, message);
            bindMessage(message, imageAttachments, attachments);
            
            // Taps on link spans in the text are routed through this method, which also knows the
            // message; its link callback opens the message the same way as the overlay below.
            ClickableSpanMovementMethod method = new ClickableSpanMovementMethod();
            method.setModel(message);
            method.setClickListener(new ClickableSpanMovementMethod.OnLinkClickListener() {
                @Override
                public void onLinkClick() {
                	// The message's title is the id that openMessage and DetailActivity work with.
                	openMessage(message.getTitle());
               }
            });
            textView.setMovementMethod(method);
            
            touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	openMessage(message.getTitle());
                }
            });
            // A non-null Stream marks a message that shares another post; each bindShared method
            // reads from that Stream, not from the outer message.
            if (message.getStream() != null) {
            	sharedView.setVisibility(View.VISIBLE);
            	bindSharedTitle(message);
            	bindSharedUser(message);
            	bindSharedAvatar(message);
            	bindSharedText(message);
            	bindSharedFiles(message);
            	bindSharedImages(message);
            	bindSharedLink(message);
          	
            // Tapping the shared block opens the shared post's detail instead of the outer
            // message.
            sharedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openDetail(message);
					
				}
            	
            });
            
       } else {
    	   sharedView.setVisibility(View.GONE);   
       }//else
            
            // Long text is cut to three lines, and the button opens the full message in the detail
            // screen.
            if (needsExpand(message)) {
            	loadMoreButton.setVisibility(View.VISIBLE);
            	textView.setMaxLines(3);
            	loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	openMessage(message.getTitle());
                    }
                });
            }
            else {
            	loadMoreButton.setVisibility(View.GONE);
            	
            }
            
        }
    }
    
	/**
	 * Only a message with a non-null name is checked, the same messages bindText renders as HTML;
	 * all others return false.
	 */
	private boolean needsExpand(final Message2 message2) {
	
		boolean needs = false;
		if (message2.getName() != null) {
			String text = message2.getSubtitle();
			// The text is split at each CR or LF: "a\nb\nc" gives 3 pieces and needs expanding. A
			// CRLF pair counts twice, so "a\r\nb" gives "a", "", "b" and also needs it.
			if (text.split("[\n\r]").length >= 3) {
				needs = true; 
			}
			else {
			   // The line count is estimated from the single-line width. On a 1080 px screen the
			   // usable width is 1050, so 2200 px of text gives 2200 / 1050 + 1 = 3 lines and
			   // expands, while 2000 px gives 2 lines and does not.
			   int screenWidth = DisplayUtils.getScreenWidth(activity2) - 30;
			   int textwidth = this.measureTextWidth(text);
			   int numlines = (textwidth/screenWidth) + 1;
			   if ( screenWidth != 0 && numlines >= 3)
				   needs = true;
			}
		}
		return needs;
	}

	/**
	 * Single-line width in pixels at text size 14 sp on a fresh Paint, rounded up.
	 */
	private int measureTextWidth(String text) {
		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				activity2.getResources().getDisplayMetrics()));
		// The bounds cover the whole string laid out on one line without wrapping, which is why
		// needsExpand can divide the result by the line width.
		paint.getTextBounds(text, 0, text.length(), bounds);
		float widthf = bounds.width();
		return (int)Math.ceil(widthf);
	}

	/**
	 * In a restricted community the id is looked up in the message cache. If a cached Stream with
	 * at least one entry in getMessages is found, GroupActivity opens with the first entry's id as
	 * the selected group; a cache miss or an empty list does nothing. Otherwise DetailActivity
	 * opens on the given message id.
	 */
	private void openMessage(String messageId) {
		if (UserStatus.isCurrentCommunityRestricted()) {
			Stream message = (Stream) CacheManager.getInstance().getMessagesById().get(messageId);
			if ( (message != null) && (message.getMessages() != null) && (message.getMessages().size() != 0) ) {
				Intent intent = new Intent(activity2,GroupActivity.class);
				intent.putExtra("UI_PARAMS_SELECTED_GROUP_ID", message.getMessages().get(0).getId());
				activity2.startActivity(intent);
			}
			
		}
		else {
			Intent intent = new Intent(activity2,DetailActivity.class);
			intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", messageId);
			activity2.startActivity(intent);
		}
		
	}
  	/**
  	 * Fills in the shared post's owner name and resets the view's styling to a white background,
  	 * no compound drawables and a fixed grey text colour. Tapping the name dispatches the service
  	 * action for the owner's id, as the shared avatar does.
  	 */
  	private void bindSharedUser(final Message2 message) {
		TextView userView = (TextView) sharedView.findViewById (R.id.shared_message_user_name);
		
		userView.setText(message.getStream().getOwner().getName());
		userView.setBackgroundColor(Color.WHITE);
		userView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		userView.setTextColor(Color.parseColor("#444444"));
		userView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 AvatarBadgeBinder.dispatchServiceAction(activity2, message.getStream().getOwner().getId());
				
			}
			
		});
		
		
	}
	/**
	 * Hides the title when getTitle2 is null or empty. Otherwise a tap opens the Stream's image
	 * URI with ACTION_VIEW, and does nothing when that URI is null.
	 */
	private void bindSharedTitle(final Message2 message2) {
		TextView titleView = (TextView) sharedView.findViewById(R.id.shared_message_title);
		if ((message2.getStream().getTitle2() == null) || (message2.getStream().getTitle2().isEmpty())) {		
			   titleView.setVisibility(View.GONE);
		}
		else {
			 titleView.setVisibility(View.VISIBLE);
			 titleView.setText(message2.getStream().getTitle2());
			 titleView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (message2.getStream().getImageUri() != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
				            intent.setData(message2.getStream().getImageUri());
				            // NEW_TASK lets the start succeed from the view's context, which need
				            // not be an Activity.
				            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				         
				            (sharedView.getContext()).startActivity(intent);
						}
						
						
					}
					
				});
		}
		
	
	}

	/**
	 * The files container is always made visible and rebuilt from the shared Stream's sources,
	 * even when that list is empty.
	 */
	private void bindSharedFiles(final Message2 message2) {
		 LinearLayout layout = (LinearLayout) sharedView.findViewById(R.id.files_container);
		 layout.setVisibility(View.VISIBLE);
		 layout.removeAllViews();
		 this.showAttachments(layout, message2, message2.getStream().getSources(),activity2);
	}

	/**
	 * Hands the link container and its thumbnail, title and description views to bindLinkPreview,
	 * together with the shared Stream's actor.
	 */
	private void bindSharedLink(final Message2 message2) {
		RelativeLayout url_layout = (RelativeLayout) sharedView.findViewById(R.id.link_container);
		ImageView thumbNailView =  (ImageView) sharedView.findViewById(R.id.link_thumbnail);
		TextView titleView2 = (TextView) sharedView.findViewById(R.id.link_title);
		TextView textView1 = (TextView) sharedView.findViewById(R.id.link_description);
    	bindLinkPreview(url_layout,thumbNailView,titleView2,textView1,url_layout.getContext(),message2.getStream().getActor());
	
	}

	/**
	 * A null actor hides the container. Otherwise the actor is cast to OEmbed: an empty thumbnail
	 * URL shows the default link avatar, an empty title hides the title view, and the description
	 * is set as is.
	 */
	private void bindLinkPreview( RelativeLayout layout, ImageView thumbnail,TextView title,TextView textView,final Context context, Actor actor) {
     		if (actor != null) {
 	        layout.setVisibility(View.VISIBLE);
            final OEmbed embed = (OEmbed) actor;
            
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
            textView.setText(embed.getDescription());
            layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                	// With no URL the tap is ignored; otherwise the URL opens with ACTION_VIEW in
                	// a new task.
                	if (embed.getUrl() == null) {
                		return;
                	}
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(embed.getUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 
                    (context).startActivity(intent);
					
				}
            	
            });
            } else {
            	layout.setVisibility(View.GONE);
            }
          
     }
	
	/**
	 * The subtitle is converted from HTML and put into the view first, because
	 * linkifyAllWithReadState is given the view rather than the text; links are marked using the
	 * Stream's subscribers. An empty result hides the view instead of leaving a blank line.
	 */
	private void bindSharedText(Message2 message2) {
		TextView textView = (TextView) sharedView.findViewById(R.id.shared_message_text);
 
    	CharSequence embedHtml = HtmlUtils.fromHtml(message2.getStream().getSubtitle());
    	
    	textView.setText(embedHtml);
    	CharSequence spannableText = SpannableLinkifier.getInstance().linkifyAllWithReadState(activity2,
    			textView, message2.getStream().getSubscribers(), false);
    	textView.setMovementMethod(LinkMovementMethod.getInstance());
    	if (spannableText.length() == 0) {
          textView.setVisibility(View.GONE);
    	}
    	else {
        		textView.setVisibility(View.VISIBLE);
        		textView.setText(spannableText);
    	}
	}

	/**
	 * Binds the shared post owner's avatar; a tap dispatches the service action for the owner's
	 * id.
	 */
	private void bindSharedAvatar(final Message2 message2) {
		FrameLayout avatarFrame = (FrameLayout) sharedView.findViewById(R.id.share_message_user_avatar_frame);
		  
		AvatarBadgeBinder.bindUserAvatar(activity2, avatarFrame, message2.getStream().getOwner());
		avatarFrame.setOnClickListener(new View.OnClickListener() {      
            @Override
            public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity2, message2.getStream().getOwner().getId());  
            }
	
		});
	}
	
    /**
     * Always made visible; showImages fills it from the shared Stream's sources.
     */
    private void bindSharedImages(Message2 message2) {
   	 HorizontalScrollView imageScrollView = (HorizontalScrollView) sharedView.findViewById(R.id.images_scroll_view);
   	 imageScrollView.setVisibility(View.VISIBLE);
   	 showImages(imageScrollView, message2.getStream().getSources(),activity2);
	
	}

	

    /**
     * Opens DetailActivity on the shared Stream's title, which serves as the message id here just
     * as getTitle does in openMessage.
     */
    protected void openDetail(Message2 message2) {
    	
		Intent intent = new Intent( activity2,DetailActivity.class);
	    intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID",  message2.getStream().getTitle());
		activity2.startActivity(intent);
	}
    /**
     * The lists passed in come from bind's split and only decide whether the image slider and the
     * file container are shown; bind has already placed their contents.
     */
    private void bindMessage(final Message2 message, List<Attachment> imageAttachments, List<Attachment> attachments) {
        // Banner visibility depends only on the message's slug.
        bannerView.setVisibility(computeVisibility(message));
        showPreview(extensionView, activity2, message);
        AvatarBadgeBinder.bindUserAvatar(activity2, avatarFrame, message.getOwner());
        avatarFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                AvatarBadgeBinder.dispatchServiceAction(activity2, message.getOwner().getId());
			}
		});
        labelView.setMessage(message);
        recipientView.setMessage(message);
        bindText(message);
        if (imageAttachments.size() == 0) {
        	imageSlider.setVisibility(View.GONE);
        }
        else {
        	imageSlider.setVisibility(View.VISIBLE);
        }
        if (attachments.size() == 0) {
        	this.attachmentContainer.setVisibility(View.GONE);
        }
        else {
        	this.attachmentContainer.setVisibility(View.VISIBLE);
        }
        statisticView.setMessage(message);
        actionView.setMessage(message);
    }

    /**
     * When shouldShow is false, the text is cleared and the text and title views are hidden. Otherwise a
     * non-null name takes the HTML path and a null name the plain-text path.
     */
    protected void bindText(Stream message) {
  
    	if (!shouldShow(message)) {
    		// Cleared as well as hidden, so a reused row keeps no text from its previous message.
    		textView.setText("");
    		textView.setVisibility(View.GONE);
    		this.htmlView.setVisibility(View.GONE);
    		titleView.setVisibility(View.GONE);
    	}
    	else {
    		// The title is bound before the body, and it hides itself when there is none.
    		bindTitle(message);
    		if (message.getName() != null) {
    		  showHtmlBody(activity2,textView,message);
    		}
    		else {
      		  showText(textView,message,htmlView);
    		}
    	}
    	
    	
     }
    

	
    /**
     * Only the two broadcast slugs show the banner. A null or any other slug gives GONE, because
     * calling equals on the literal tolerates null.
     */
    protected int computeVisibility(Message2 message) {
        final String slug = message.getSlug();
        return "group_broadcast_message".equals(slug) ||
                "broadcast_message".equals(slug) ? View.VISIBLE : View.GONE;
    }

    /**
     * A null message, or a null or empty getTitle2, hides the title. Without an image URI the
     * title is linkified against the subscribers; with one, linkifyWithHeader builds the text from
     * the title and the URI string. In both cases the view ends up visible with
     * LinkMovementMethod, so its links respond to taps.
     */
    protected void bindTitle(Stream message) {
        if (message == null || message.getTitle2() == null || message.getTitle2().isEmpty()) {
        	titleView.setVisibility(View.GONE);
            return;
        }

        String msg = message.getTitle2();
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
            
       
            if (message.getImageUri() == null || StringUtils.isEmpty(message.getImageUri())) {
        		titleView.setText(msg);
                CharSequence spannableText = SpannableLinkifier.getInstance().linkifyAll(activity2,
                		titleView, message.getSubscribers()); 
	            titleView.setText(spannableText);
        	}//if
        	else {
        		titleView.setText("");   
        		CharSequence spannableText = SpannableLinkifier.getInstance().linkifyWithHeader(activity2, 
        				titleView, msg, message.getImageUri().toString(), null,message.getSubscribers());
	            titleView.setText(spannableText);
        	}

        	titleView.setVisibility(View.VISIBLE);
        
    }

    
    
}
