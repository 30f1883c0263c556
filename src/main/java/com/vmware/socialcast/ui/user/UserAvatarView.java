/*
 * Avatar widget built as a RelativeLayout holding a full-size ScImageView for the picture and a
 * small badge ImageView pinned to the top-right corner. setUser chooses the largest available
 * profile image URL and at most one status badge or border. A tap opens UserProfileActivity for
 * the current user unless tapping has been disabled. initView creates both child views, and every
 * constructor calls it, so they exist before setUser can run.
 */
package com.vmware.socialcast.ui.user;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.common.widgets.ScImageView;
import com.vmware.socialcast.ui.user.activities.UserProfileActivity;
import com.vmware.socialcast.ui.utils.UserStatus;

public class UserAvatarView extends RelativeLayout {
   private ScImageView avatarImage;
   private ImageView badgeView;

   /**
    * Defaults to true and is read at click time, so changing it after setup takes effect on the
    * next tap.
    */
   private boolean tapEnabled = true;
   
   /**
    * The click listener reads this field when tapped, so the profile it opens belongs to whichever
    * user was set last.
    */
   protected User user;

   public UserAvatarView(Context context) {
      super(context);
      initView(context);
   }

   public UserAvatarView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initView(context);
   }

   public void setTapEnabled(boolean tapEnabled) {
      this.tapEnabled = tapEnabled;
   }
   
   public User getUser() {
      return user;
   }

   public void setUser(User user) {
      this.user = user;

      // Resets the image URL before anything else. A null user therefore returns with the URL
      // cleared, while the badge and border keep their earlier state.
      avatarImage.setImageUrl(null);

      if (user == null) {
         return;
      }

      if(user.getProfile() == null) {
      	avatarImage.setImageResource(R.drawable.chat_profilepicplaceholder_default);
      } else {
	      // Tries sizes from largest to smallest (140, 70, 45, 30, then the original), and the
	      // first non-null one wins. For example, a profile with only square45 and original loads
	      // square45. A profile with none of them gets the placeholder drawable.
	      if (user.getProfile().getSquare140() != null) {
	         avatarImage.setImageUrl(user.getProfile().getSquare140().toString());
	      } else if (user.getProfile().getSquare70() != null) {
	         avatarImage.setImageUrl(user.getProfile().getSquare70().toString());
	      } else if (user.getProfile().getSquare45() != null) {
	         avatarImage.setImageUrl(user.getProfile().getSquare45().toString());
	      } else if (user.getProfile().getSquare30() != null) {
	         avatarImage.setImageUrl(user.getProfile().getSquare30().toString());
	      } else if (user.getProfile().getOriginal() != null) {
	         avatarImage.setImageUrl(user.getProfile().getOriginal().toString());
	      } else {
	      	avatarImage.setImageResource(R.drawable.chat_profilepicplaceholder_default);
	      } 
      }
      
      // At most one status is shown, in this priority order: terminated, out of office, inactive,
      // then external contributor. A terminated user who is also out of office shows only the
      // alumni overlay.
      if(user.isTerminated()) {
      	this.badgeView.setVisibility(RelativeLayout.VISIBLE);
      	this.badgeView.setImageResource(R.drawable.overlay_alumni);
      } else if(user.isOutOfOffice()) {
      	this.badgeView.setVisibility(RelativeLayout.VISIBLE);
      	this.badgeView.setImageResource(R.drawable.clock_icon);
      } else if(!user.isActive()) {
      	this.badgeView.setVisibility(RelativeLayout.VISIBLE);
      	this.badgeView.setImageResource(R.drawable.overlay_inactive);
      } else if(User.Role.EXTERNAL_CONTRIBUTOR == user.getRole()) {
    	  // When social chat is active, an external contributor is marked with a coloured border
    	  // and the badge is hidden. Otherwise the border is set to the no-border width and the
    	  // contributor overlay badge is shown.
    	  if(UserStatus.isSocialChatActive()) {
    		  this.avatarImage.setBorderColor(getContext().getResources().getColor(R.color.external_contributor_color));
    		  this.avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_border));
    		  this.badgeView.setVisibility(RelativeLayout.GONE);
    	  } else {
    		  this.avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_no_border));
    		  this.badgeView.setVisibility(RelativeLayout.VISIBLE);
    		  this.badgeView.setImageResource(R.drawable.overlay_ec);
    	  }
      } else {
    	  this.avatarImage.setBorderWidth(getContext().getResources().getDimension(R.dimen.circular_image_no_border));
    	  // INVISIBLE hides the badge but, unlike GONE, keeps its space reserved in the layout.
    	  this.badgeView.setVisibility(RelativeLayout.INVISIBLE);
      }
      
   }

   protected void initView(Context context) {
      // The avatar image fills the whole view; the badge is laid over it.
      RelativeLayout.LayoutParams avatarParams = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
      
      // add some padding when SC active (external contributor handling)
      if(UserStatus.isSocialChatActive()) {
    	  // This margin depends on the static UserStatus checks made at construction, not on the
    	  // user later passed to setUser. It adds 4 dp at the top and 6 dp at the right, so the
    	  // image is inset from the top-right corner where the badge sits.
    	  if(UserStatus.isExternalContributor()) {
      		avatarParams.setMargins(0, (int) DisplayUtils.dpToPx(context, 4), (int) DisplayUtils.dpToPx(context, 6), 0);
    	  }
      }
      
      avatarImage = new ScImageView(context);
      avatarImage.setLayoutParams(avatarParams);
      addView(avatarImage);

      RelativeLayout.LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      // These rules pin the badge to the top-right corner. Because the badge is added after the
      // avatar, it is drawn on top of it.
      badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      
      badgeView = new ImageView(context);
      badgeView.setLayoutParams(badgeParams);
      // The badge starts hidden until setUser chooses one.
      badgeView.setVisibility(RelativeLayout.INVISIBLE);
      addView(badgeView);
      
      this.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // A tap does nothing when tapping is disabled or no user is set. Otherwise the user's
            // id is passed under the key UI_PARAMS_SELECTED_USER_ID.
            if (tapEnabled) {
               Intent intent = new Intent(getContext(), UserProfileActivity.class);
               if(user != null) {
	               intent.putExtra("UI_PARAMS_SELECTED_USER_ID", user.getId());
	               getContext().startActivity(intent);
               }
            }
         }
      });
   }
}
