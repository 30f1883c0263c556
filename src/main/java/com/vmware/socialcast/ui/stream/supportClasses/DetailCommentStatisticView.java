/*
 * Shows the footer under one comment in a message's detail view: timestamp, like count, and like,
 * edit and delete buttons. The constructors inflate the layout and attach the click handlers;
 * setMessage must be called before any click, and setComment fills the view through refresh.
 * Clicks send like, unlike and delete requests through SessionManager. The results arrive as
 * EventBus events, delivered to the onEventMainThread methods while the view is attached, and
 * these redraw the buttons or close the delete progress dialog.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Header;
import com.vmware.ixlerio.entity.Pair;
import com.vmware.ixlerio.entity.Range;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.Liker;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.model.User2;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.user.activities.UserLikeListActivity;
import com.vmware.socialcast.ui.utils.RelativeDateFormatter;

import de.greenrobot.event.EventBus;

public class DetailCommentStatisticView extends LinearLayout {

	public Stream getMessage() {
		return message;
	}

	/**
	 * Only stores the message and redraws nothing. The click handlers read its title when they
	 * run, so it must be set before then.
	 */
	public void setMessage(Stream message) {
		this.message = message;
	}

	private Stream message;
	private Comment comment;
	
	private TextView statisticLabel;
	private TextView timestampLabel;
	private Button likeButton;
	private Button editButton;
	private Button deleteButton;
	private ImageView divider;
	private ImageView divider2;
	private ProgressDialog progressDialog;
	
	public Comment getComment() {
		return comment;
	}
	
	/**
	 * Must follow construction, since refresh writes to the child views found in initView.
	 */
	public void setComment(Comment comment) {
		this.comment = comment;
		refresh();
	}
	
	/**
	 * A null comment leaves the view unchanged. The steps run in order, and later ones override
	 * earlier ones. The divider that showEditAction makes visible ends up hidden whenever the
	 * comment is editable, deletable or the user's own. The layout's own enabled flag ends as the
	 * like branch sets it, or as the delete step sets it when the like button is hidden.
	 */
	private void refresh() {
		if (comment != null) {
			timestampLabel.setText(RelativeDateFormatter.formatRelativeDateShort(comment.getCreatedAt()));
			
			// Assumes the cache holds a current user; its id is compared with the comment author's
			// id below.
			String currentUserId = CacheManager.getInstance().getCurrentUser().getId();
            if (comment.isEditable()) {
                showEditAction();
                divider.setVisibility(View.GONE);
            } else {
                hideEditAction();
            }

            if (comment.isDeletable()) {
                showDeleteAction();
                divider.setVisibility(View.GONE);
            } else {
                hideDeleteAction();
            }

            if (comment.getDetails() != null
                    && currentUserId.equals(comment.getDetails().getId())) {
                // Hide like button
                likeButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                // A like or unlike request still in flight for this comment takes priority: the
                // button is disabled and reads liking or unliking.
                if (SessionManager.getInstance().getPendingLikeIds()
                        .contains(comment.getTitle())) {
                    showPendingLike();
                }
                else if (comment.isLikable()) {
                    if (isLikedByMe()) {
                        showUnlikeAction();
                    }
                    else {
                        showLikeAction();
                    }
                }
            	else {
    				showUnlikeAction();
            	}
            }
			
    		if (comment.getLikesCount() != 0) {
    			statisticLabel.setVisibility(View.VISIBLE);
    			statisticLabel.setText(getResources().getQuantityString(R.plurals.label_likes, comment.getLikesCount(), comment.getLikesCount()));
    		}
    		else {
    			// INVISIBLE rather than GONE keeps the label's space, so the footer layout does
    			// not shift when the count drops to zero.
    			statisticLabel.setVisibility(View.INVISIBLE);
    		}
		}
	}
	
	/**
	 * setEnabled here changes only the layout's own flag, which a ViewGroup does not pass on to
	 * its children; each button's state is set on the button itself.
	 */
	private void showLikeAction() {
		setEnabled(true);
		if (likeButton != null) {
			likeButton.setText(R.string.action_like);
			likeButton.setEnabled(true);
			likeButton.setVisibility(View.VISIBLE);
		}
	}

	private void showEditAction() {
		setEnabled(true);
		if (editButton != null) {
			editButton.setText(R.string.action_edit);
			editButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}

	private void showDeleteAction() {
		setEnabled(true);
		if (deleteButton != null) {
			deleteButton.setText(R.string.action_delete);
			deleteButton.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}
	}

	private void hideEditAction() {
		setEnabled(false);
		if (editButton != null) {
			editButton.setVisibility(View.GONE);
		}
	}

	private void hideDeleteAction() {
		setEnabled(false);
		if (deleteButton != null) {
			deleteButton.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		}
	}

	private void showUnlikeAction() {
		setEnabled(true);
		if (likeButton != null) {
			likeButton.setText(R.string.action_unlike);
			likeButton.setEnabled(true);
			likeButton.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * The text shows which request is in flight: if the current user already likes the comment,
	 * the pending request is an unlike.
	 */
	private void showPendingLike() {
		setEnabled(false);
		if (likeButton != null) {
			likeButton.setEnabled(false);
			if (isLikedByMe()) {
				likeButton.setText(R.string.message_unliking);
			}
			else {
				likeButton.setText(R.string.message_liking);
			}
		}		
	}

	public DetailCommentStatisticView(Context context) {
		super(context);
		initView(context);
	}
	
	public DetailCommentStatisticView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	protected void initView(final Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
		layoutInflater.inflate(R.layout.view_stream_detail_comment_statistics, this, true);
		
		timestampLabel = (TextView) this.findViewById(R.id.detailCommentStasticTimestampLabel);
		likeButton = (Button) this.findViewById(R.id.detailCommentLikeButton);
		editButton = (Button) this.findViewById(R.id.detailCommentEditButton);
		deleteButton = (Button) this.findViewById(R.id.detailCommentDeleteButton);
		statisticLabel = (TextView) this.findViewById(R.id.detailCommentStasticLabel);
		divider = (ImageView) this.findViewById(R.id.detailCommentStasticDivider);
		divider2 = (ImageView) this.findViewById(R.id.detailCommentStasticDivider2);		
		
		// Opens the list of users who liked this comment, passing the titles of the message and
		// the comment as their ids.
		statisticLabel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), UserLikeListActivity.class);
				
				intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
				intent.putExtra("UI_PARAMS_SELECTED_COMMENT_ID", comment.getTitle());
				context.startActivity(intent);				
			}
		});
		
		// Clicks on the user's own comment do nothing. For a comment that cannot be liked or is
		// already liked, the current user's Liker entry supplies the id the unlike request needs;
		// if there is no such entry, no request is sent. Either request first puts the button into
		// its pending state, which the like events later clear.
		likeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
                if (comment.getDetails() == null
                        || !comment.getDetails().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                    if (!comment.isLikable() || isLikedByMe()) {
                        Liker liker = null;
                        for (Liker likerIterator : comment.getLikes()) {
                            if (likerIterator.getUser().getId().equals(CacheManager.getInstance().getCurrentUser().getId())) {
                                liker = likerIterator;
                                break;
                            }
                        }
                        if (liker != null) {
                        	showPendingLike();
                            SessionManager.getInstance().unlikeComment(message.getTitle(), comment.getTitle(), liker.getId());
                        }
                    }
                    else {
                    	showPendingLike();
                        SessionManager.getInstance().likeComment(message.getTitle(), comment.getTitle());
                    }
                }
	        }
		});
		
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ComposerActivity.class);
				intent.putExtra("UI_EDIT_SELECTED_COMMENT_ID", comment.getTitle());
				intent.putExtra("UI_EDIT_SELECTED_COMMENT_MESSAGE_ID", message.getTitle());
				getContext().startActivity(intent);
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});
	}

	/**
	 * Asks for confirmation. Only Yes shows a progress dialog, which cannot be cancelled, and
	 * sends the delete request. The dialog stays up until a Header event arrives or the view is
	 * detached.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getString(R.string.action_delete_comment));
		builder.setMessage(getContext().getString(R.string.delete_comment_confirmation));
		builder.setCancelable(true);
		builder.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setTitle(getContext().getString(R.string.app_name));
				progressDialog.setMessage(getContext().getString(R.string.deleting_comment));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				if (message != null && comment != null) {
					SessionManager.getInstance().deleteComment(message.getTitle(), comment.getTitle());
				}
			}
		});
		builder.setNegativeButton(getContext().getString(R.string.no), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Registration is guarded because EventBus refuses to register the same subscriber twice, and
	 * a view can be attached again after being detached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes any open progress dialog before unsubscribing, so no dialog outlives the view.
		dismissProgress();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}		
	}
	
	private void dismissDeleteProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	
	
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} 
	}
	
	/**
	 * Refresh the view when the event concerns this comment.
	 */
    private void refreshOnLikeEvent(Pair pair) {
		
		// The event's second value is matched against this comment's title, so events for other
		// comments on the same screen are ignored.
		if (pair.second.equals(comment.getTitle())) {
			refresh();
		}
	}
	
	/**
	 * Instead of a full refresh, this only restores the like button from the comment's current
	 * likes, which clears the pending state.
	 */
	private void updateOnLikeEvent(Pair pair) {
				
		if (pair.second.equals(comment.getTitle())) {
			if (comment.isLikable() && !isLikedByMe()) {
				showLikeAction();
			}
			else {
				showUnlikeAction();
			}
		}
	}
	
	private void refreshOnCommentEvent(Range range) {
		
		if (range.second.equals(comment.getTitle())) {
			refresh();
		}
	}
	
	private void updateOnCommentEvent(Range range) {
		
		if (range.second.equals(comment.getTitle())) {
			if (comment.isLikable() && !isLikedByMe()) {
				showLikeAction();
			}
			else {
				showUnlikeAction();
			}
		}
	}
	
	/**
	 * Scans the comment's likes for one whose user id equals the current user's id.
	 */
	private boolean isLikedByMe() {
		User2 currentUser = CacheManager.getInstance().getCurrentUser();
        for (Liker liker : comment.getLikes()) {
            if (liker.getUser().getId().equals(currentUser.getId())) {
            	return true;
            }
        }
        return false;
    }


	/**
	 * Both branches close the progress dialog, so any Header event ends the wait for the delete.
	 */
	public void onEventMainThread(Header header) {
		if (header != null) {
			if (header.isActive()) {
				dismissProgress();
			}
			else {
				dismissDeleteProgress();
			}
		}
	}
	
	/**
	 * An active like event redraws the whole footer; an inactive one only resets the like button.
	 */
	public void onEventMainThread(Pair pair) {
        if (pair != null) {
            if (pair.isActive()) {
				refreshOnLikeEvent(pair);
            }
            else {
		        updateOnLikeEvent(pair);
            }
        }
    }
	
	
	/**
	 * Comment events follow the same split as like events and are matched on the comment title.
	 */
	public void onEventMainThread(Range range) {
		if (range != null) {
			if (range.isActive()) {
				refreshOnCommentEvent(range);
			}
			else {
				updateOnCommentEvent(range);
			}
		}
	}	
	
}
