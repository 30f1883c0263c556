/*
 * Binds one comment row of a message's detail stream. bind takes the comment from the
 * ChatStreamItem's model and the parent message from the StreamHost. It then fills the file
 * attachments, author avatar and name, comment text, statistics and link preview. bindCommentText
 * chooses between an HTML rendering of getLink and a plain linkified rendering of getSubtitle.
 * Views are looked up once in the constructor and reused each time the holder is bound to another
 * comment.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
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
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.socialcast.ui.common.text.SCTextHTMLView;
import com.vmware.socialcast.ui.common.text.SocialLinkClickHandler;
import com.vmware.socialcast.ui.common.text.SpannableLinkifier;
import com.vmware.ixlerio.ui.stream.fragments.StreamHost;
import com.vmware.socialcast.ui.stream.items2.ChatStreamItem;
import com.vmware.socialcast.ui.user.UserLabelView;
import com.vmware.socialcast.ui.utils.AvatarBadgeBinder;

import java.util.List;

public class CommentViewHolder extends StreamMessageViewHolder {

	
	private TextView textView;
	private SCTextHTMLView htmlView;
	private DetailCommentStatisticView statisticView;
	private Comment comment;
	private FrameLayout avatarFrame;
    private UserLabelView labelView;
	private LinearLayout attachmentContainer;
	private RelativeLayout extensionView;
	private StreamHost host;
 
	  /**
	   * The host must already have its activity, since it is read for the superclass, the activity
	   * field and the label view's context.
	   */
	  public CommentViewHolder(View view,StreamHost host) {
	        super(host.getActivity(), view);
	        this.activity = host.getActivity();
	        this.host = host;

	        textView = (TextView) view.findViewById(R.id.detailCommentTextView);
	        htmlView = (SCTextHTMLView) view.findViewById(R.id.detailCommentTextWebView);
	        statisticView = (DetailCommentStatisticView) view.findViewById(R.id.detailCommentStasticView);
	        extensionView = (RelativeLayout) view.findViewById(R.id.detailExtensionView);
	        avatarFrame = (FrameLayout) view.findViewById(R.id.user_avatar_frame);
	        labelView = (UserLabelView) view.findViewById(R.id.detailCommentLabelView);
	        labelView.setActivityContext(this.host.getActivity());
	        attachmentContainer = (LinearLayout) view.findViewById(R.id.detailCommentFileAttachmentContainer);	    }


	@Override
	protected void bind(ListItem message)  {
		
	    // The parent message comes from the host, not from the item, and is handed to each
	    // attachment view and to the statistics view along with the comment.
	    final Message2 currentMessage = host.getMessage();
		// The item must be a ChatStreamItem whose model is a Comment; any other type fails the
		// casts with ClassCastException.
		this.comment = (Comment) ((ChatStreamItem)message).getModel();
     	// With no sources the container is not rebuilt but hidden further down, so children left
     	// from an earlier comment stay out of sight.
     	if (this.comment.getSources().size() > 0) {
    		bindAttachments(this.attachmentContainer,currentMessage,comment,comment.getSources());
    	}

    	AvatarBadgeBinder.bindUserAvatar(activity, avatarFrame, comment.getDetails());
    	// The listener reads the comment field at click time, so it acts on whichever comment is
    	// bound to the holder at that moment.
    	avatarFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AvatarBadgeBinder.dispatchServiceAction(activity, comment.getDetails().getId());
        }
    	});
    	
    	this.labelView.setText(comment.getDetails().getName());
    	bindCommentText(this.comment,this.textView,this.activity);
		if (this.comment.getSources().size() == 0) {
			this.attachmentContainer.setVisibility(View.GONE);
		}
		else {
			this.attachmentContainer.setVisibility(View.VISIBLE);
		}
		
		
	    this.statisticView.setMessage(currentMessage);
	    this.statisticView.setComment(comment);
	    this.source = "comment";
		// Emptied first so previews from the comment previously bound to this reused holder do not
		// remain beside the new one.
		extensionView.removeAllViews();
        showPreview(extensionView, this.activity, this.comment);
    
	}


	/**
	 * Rebuilds the container from scratch with one FileAttachmentView per attachment, in list
	 * order, each told the message, the comment and its own attachment; an empty list leaves the
	 * container empty.
	 */
	private void bindAttachments(LinearLayout container,Message2 message, Comment feedItem, List<Attachment> files) {
		container.removeAllViews();
	       for (Attachment attachment : files) {
	    	   
	    	    FileAttachmentView  attachmentLine = new FileAttachmentView(this.activity);
	            attachmentLine.setMessage(message);
	            attachmentLine.setComment(feedItem);
	            attachmentLine.setAttachment(attachment);
	            container.addView(attachmentLine);
	        }
    
		
	}
   

    /**
     * A non-null getLink is rendered as HTML: HtmlSpanner parses it at the default chat text size
     * in pixels with SocialLinkClickHandler as span renderer, then mentions are linked against
     * getItems. A null link falls back to getSubtitle as plain text, with all links found and made
     * tappable.
     */
    protected void bindCommentText(DetailedFeedItem comment, TextView textView,Activity activity) {
 
    	  SpanStyleBuilder styleBuilder = new SpanStyleBuilder().setSizeStyle(
                  new SizeStyle(this.activity.getResources().getDimension(R.dimen.chat_text_default_size),
                                SizeStyle.SizeUnit.PX));
    	  
          SocialLinkClickHandler mLinkHandler = new SocialLinkClickHandler(this.activity);
    	  String html = comment.getLink();
    	  String embedHtml = html;
    	  if(html != null) {
    	      HtmlSpanner htmlSpanner = new HtmlSpanner(this.activity);
    	      htmlSpanner.setSpanRenderer(mLinkHandler);
    	      htmlSpanner.setStyleBuilder(styleBuilder);
    	      htmlSpanner.setTextView(textView);
    	      SpannableStringBuilder body = htmlSpanner.fromHtml(embedHtml);
    	      SpannableStringBuilder spannableText = SpannableLinkifier.getInstance().linkifyMentions(activity,
                      body, comment.getItems(), false);
    	      setSpannedText(spannableText, textView);
    	  }//if
    	
    	  else {
              // The subtitle is set first because linkifyAll is given the TextView rather than a
              // string.
              textView.setText(comment.getSubtitle()); 
             
              CharSequence spannableText = SpannableLinkifier.getInstance().linkifyAll(activity,
             		 textView, comment.getItems());
              
              // Without LinkMovementMethod the link spans would show but not react to taps.
              textView.setMovementMethod(LinkMovementMethod.getInstance());
	          textView.setText(spannableText);
    	  }
  
      }



}
