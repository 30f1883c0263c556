/*
 * Renders the header line of a stream item. setMessage chooses a sentence from the item's slug and
 * author type, then builds it as a SpannableString with sized and coloured spans. The owner name
 * is linked, and so is the first entry of getMessages when it is used as the target group. Items
 * that match no known case fall back to the owner's plain name, with a click listener that opens
 * the owner's profile. Every LinkSpan receives the activity stored by setActivityContext, so that
 * call needs to come before setMessage for the links to get it.
 */
package com.vmware.socialcast.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixlerio.R;
import com.vmware.socialcast.model.GroupLike;
import com.vmware.socialcast.model.Idea;
import com.vmware.socialcast.model.Message;
import com.vmware.socialcast.model.Participant;
import com.vmware.socialcast.model.ProjectShareMessage;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.Thanks;
import com.vmware.socialcast.model.Event;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.ui.common.text.LinkSpan;
import com.vmware.socialcast.ui.common.text.LinkType;
import com.vmware.socialcast.ui.common.text.ModelLinkInfo;
import com.vmware.socialcast.ui.common.widgets.SCTextView;
import com.vmware.socialcast.util.ThemeColors;

public class UserLabelView extends SCTextView {

	/**
	 * Holds the item currently shown. The builders and the click listener read this field rather
	 * than taking the item as a parameter, so it is assigned before any of them run.
	 */
	private Stream message;
	private Activity activity;
	
	public Stream getMessage() {
		return message;
	}
	
	public void setActivityContext(Activity activityContext) {
		this.activity = activityContext;
	}

	public void setMessage(Stream message) {
		this.message = message;

		// Clears any listener left from a previous message, because only the plain-name fallbacks
		// bind a new one.
		setOnClickListener(null);
		
		String slug = message.getSlug();
		Participant participant = message.getAuthor();
		
		// The checks run in order and the first match wins. The idea slug is tested before any
		// type check, and a ProjectShareMessage, Thanks or Event author is tested before every
		// slug below, whatever that author's slug is.
		if ("idea".equals(slug)) {
			// If to a challenge
			Idea idea = (Idea)message.getAuthor();
			// An idea without a challenge id reads as "posted an idea" with its target group. An
			// idea with a challenge id shows only the owner name.
			if(idea.getChallengeId() == null) {
				setText(buildEventText(R.string.event_posted_an_idea, true));
			} else {
				setText(message.getOwner().getName());
				bindOpenClickListener();
			}
		} else if (participant instanceof ProjectShareMessage) {
			// Any other slug on a project share shows the plain owner name, which opens the
			// profile when tapped.
			if ("project_share_with_group".equals(slug)) {
				// The two project slugs differ only in their title and action strings; both go
				// through buildProjectText.
				String title = getContext().getString(
					    R.string.project_shared);
				String description = getContext().getString(
					    R.string.project_shared_action);
				setText(buildProjectText(title, description));
			} else if("project_completed".equals(slug)) {
				String title = getContext().getString(
					    R.string.project_completed);
				String description = getContext().getString(
					    R.string.project_completed_action);
				setText(buildProjectText(title, description));
			} else {
				setText(message.getOwner().getName());
				bindOpenClickListener();
			}
		} else if (participant instanceof Thanks) {
			setText(buildThanksText(R.string.event_sent_a_thanks, true));
		} else if (participant instanceof Event) {
			setText(buildEventText(R.string.event_announced_a_new_town_hall, true));
		} else if ("group_broadcast_message".equals(slug) || "broadcast_message".equals(slug)) {
		    setText(buildBroadcastText());
		} else if ("joined_community".equals(slug)) {
					setText(buildEventText(R.string.event_joined_the_community, true));
		} else if ("new_group".equals(slug)) { 
			setText(buildEventText(R.string.event_created_a_group, true));
		} else if ("profile_photo".equals(slug)) {
			setText(buildEventText(R.string.event_added_a_profile_photo, true));
		} else if ("challenge_voting_end".equals(slug)) {
			// The challenge sentences pass includeTarget false, so no "in" group is appended even
			// when getMessages has entries.
			setText(buildEventText(R.string.event_closed_a_challenge, false));
		} else if ("new_challenge".equals(slug)) {
			setText(buildEventText(R.string.event_started_a_challenge, false));
		} else {
			setText(message.getOwner().getName());
			bindOpenClickListener();
		}
	}
	
    public UserLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
    public UserLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
    
    public UserLabelView(Context context) {
		super(context);
		init();
	}
    
    protected void init() {
    }

    /**
     * Bind the open user profile click listener
     */
    private void bindOpenClickListener() {
    	// The listener reads the message field at tap time, so it opens the owner of whichever
    	// message is current at that moment.
    	setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Navigator.getInstance().openUserProfile(getContext(), message.getOwner().getId());
            }

        });
    }
    
    private SpannableString buildBroadcastText() {
	    String text = message.getOwner().getName() + " " + message.getIconUrl();
	    String ownerText = message.getOwner().getName();
	    // Only the first entry of getMessages is used, and it must be a Message. The literal " to
	    // " here is not a string resource.
	    if(message.getMessages().size() > 0) {
	    	 text = text+ " to " + ((Message) message.getMessages().get(0)).getName();
	    }
	    SpannableString spannableString = new SpannableString(text);

	    // Text appearance
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getTextColor()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Username link
	    ModelLinkInfo linkInfo = new ModelLinkInfo(ownerText, LinkType.MENTION, message.getOwner());	  
	    spannableString.setSpan(new LinkSpan(activity, linkInfo), 0, ownerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // LinkMovementMethod routes taps on the text to its clickable spans; without it, the link
	    // spans would be drawn but would not respond to taps.
	    setMovementMethod(LinkMovementMethod.getInstance());

	    return spannableString;
  	}

    
	/**
	 * Message generator for an 'event like' message.
	 * Creates text like 'username created a group [in] 'community'
	 */
    private SpannableString buildEventText(int message, boolean includeTarget) {
	    // The int parameter named message shadows the field, which is why the field is read as
	    // this.message throughout.
	    String descText = " " + getResources().getString(message);
	    String targetText = "";
	    String ownerText = this.message.getOwner().getName();

	    String text;
	    // The " in " word goes into descText only when a target is requested and present, so the
	    // description span covers it and the target span starts right after it.
	    if (includeTarget && this.message.getMessages().size() > 0) {
	    	descText += " " + getResources().getString(R.string.event_in) + " ";
		    targetText = ((Message) this.message.getMessages().get(0)).getName();
		    text = ownerText + descText + targetText;
	    } else {
		    text = ownerText + descText;
	    }

	    SpannableString spannableString = new SpannableString(text);

	    // Username text appearance
	    int startIndex = 0;
	    // The span offsets follow the concatenation order. For example, a 5-char owner and a
	    // 20-char descText give an owner span of 0–5, a description span of 5–25, and a target
	    // span from 25 to the end. Reordering the text parts requires the same change to these
	    // offsets.
	    int endIndex = ownerText.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(15), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Desc text appearance
	    startIndex = endIndex;
	    endIndex += descText.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getSecondaryTextColor()), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Target text
	    if (includeTarget && targetText.length() > 0) {
	    	startIndex = endIndex;
	    	endIndex += targetText.length();
	    	spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    	// The same first entry is also cast to GroupLike for the link, so it must be both a
	    	// Message and a GroupLike.
	    	ModelLinkInfo linkInfo = new ModelLinkInfo(targetText, LinkType.MENTION, (GroupLike)this.message.getMessages().get(0));
		    spannableString.setSpan(new LinkSpan(activity, linkInfo), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }

	    
	    // Username link
	    ModelLinkInfo linkInfo = new ModelLinkInfo(ownerText, LinkType.MENTION, this.message.getOwner());	  
	    // The owner link is laid over the 15 sp appearance span on the same range.
	    spannableString.setSpan(new LinkSpan(activity, linkInfo), 0, ownerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    setMovementMethod(LinkMovementMethod.getInstance());
	    
	    return spannableString;
	}

	/**
	 * Message generator for an 'project' message.
	 * Creates text like 'username shared 'ProjectName' in 'community'
	 */
    private SpannableString buildProjectText(String message, String action) {
    	// setMessage only calls this after confirming the author is a ProjectShareMessage, so this
    	// cast holds on that path.
    	ProjectShareMessage projectShareMessage = (ProjectShareMessage)this.message.getAuthor();
    	String ownerText = this.message.getOwner().getName();
	    String projectTitle = projectShareMessage.getProject().getTitle();
	    // Titles longer than 7 characters keep their first 7 characters plus "...". For example, a
	    // 12-character title becomes 10 characters. Titles of 7 or fewer characters stay whole.
	    if(projectTitle.length() > 7) {
	    	projectTitle = projectTitle.substring(0, 7) + "...";
	    }
	   
	    String targetText = "";
	    String text;
	    if (this.message.getMessages().size() > 0) {
		    targetText = ((Message) this.message.getMessages().get(0)).getName();
		    // No spaces are inserted here, so any spacing between the parts must come from the
		    // title and action strings.
		    text = ownerText + message + projectTitle + action + targetText;
	    } else {
		    text = ownerText + message + projectTitle;
	    }

	    SpannableString spannableString = new SpannableString(text);

	    // Username text appearance
	    int startIndex = 0;
	    int endIndex = ownerText.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(15), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Message text appearance
	    startIndex = endIndex;
	    // Here message is the String parameter, not the field.
	    endIndex += message.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getSecondaryTextColor()), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Project title
	    startIndex = endIndex;
	    endIndex += projectTitle.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // The project title gets the highlight colour but no link.
	    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getHighlightTextColor()), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // The action text and target are styled only when a target exists. This matches the text
	    // built above, which leaves out the action when there is no target.
	    if (targetText.length() > 0) {
		    startIndex = endIndex;
		    endIndex += action.length();
		    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getSecondaryTextColor()), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		    startIndex = endIndex;
		    endIndex += targetText.length();
		    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		    ModelLinkInfo linkInfo = new ModelLinkInfo(targetText, LinkType.MENTION, (GroupLike)this.message.getMessages().get(0));
		    spannableString.setSpan(new LinkSpan(activity, linkInfo), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }

	    // Username link
	    ModelLinkInfo linkInfo = new ModelLinkInfo(ownerText, LinkType.MENTION, this.message.getOwner());	  
	    spannableString.setSpan(new LinkSpan(activity, linkInfo), 0, ownerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    setMovementMethod(LinkMovementMethod.getInstance());
	    
	    return spannableString;
	}
    
	/**
	 * Message generator for an 'thanks' message.
	 * Creates text like 'username sent a thanks to Users in 'community'
	 */
    private SpannableString buildThanksText(int message, boolean includeTarget) {
	    // The whole thanks sentence shares one 14 sp size and the main text colour, and only the
	    // owner name is linked. descText ends with " <to> " before the recipient names, and toText
	    // introduces the group.
	    String descText = " " + getResources().getString(message);
	    String targetText = "";
	    String ownerText = this.message.getOwner().getName();
	    String toText = " " + getResources().getString(R.string.event_in) + " ";
	    // setMessage only calls this after an instanceof Thanks check, so this cast holds on that
	    // path.
	    String nametext = ((Thanks)this.message.getAuthor()).joinRecipientNames();
	    descText += " " + getResources().getString(R.string.to) + " ";

	    String text;
	    if (includeTarget && this.message.getMessages().size() > 0) {
		    targetText = ((Message) this.message.getMessages().get(0)).getName();
		    text = ownerText + descText + nametext + toText + targetText;
	    } else {
		    text = ownerText + descText + nametext;
	    }

	    SpannableString spannableString = new SpannableString(text);

	    // Text appearance
	    int startIndex = 0;
	    int endIndex = text.length();
	    spannableString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, spToPx(14), null, null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getTextColor()), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	   		    
	    // Username link
	    ModelLinkInfo linkInfo = new ModelLinkInfo(ownerText, LinkType.MENTION, this.message.getOwner());	  
	    spannableString.setSpan(new LinkSpan(activity, linkInfo), 0, ownerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    setMovementMethod(LinkMovementMethod.getInstance());
	    
	    return spannableString;
	}
    
    /**
     * Uses the system display metrics rather than this view's context. scaledDensity already
     * includes the user's font scale, so 14 sp at a scaled density of 2 gives 28 px. The int cast
     * truncates any fraction.
     */
    private int spToPx(float sp) {
    	DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		
    	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }
    
}
