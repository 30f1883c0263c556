/*
 * A tappable bar in a message's detail view that opens the composer to comment on that message.
 * The constructors inflate the layout and attach the click handler. setMessage supplies the
 * message and shows the current user's avatar, and the label shows either a draft passed to
 * setDraftedText or the add-comment hint.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerio.R;
import com.vmware.socialcast.model.Stream;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.ui.common.widgets.SCTextView;
import com.vmware.ixlerio.ui.composer.activities.ComposerActivity;
import com.vmware.socialcast.ui.user.UserAvatarView;

public class DetailComposerToolbarView extends LinearLayout {

	public Stream getMessage() {
		return message;
	}
	
	public void setMessage(Stream message) {
		this.message = message;
		avatarView.setUser(CacheManager.getInstance().getCurrentUser());
	}

	private Stream message;
	private UserAvatarView avatarView;
	private SCTextView labelView;
	
	public DetailComposerToolbarView(Context context) {
		super(context);
		initView(context);
	}
	
	public DetailComposerToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	protected void initView(final Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
		layoutInflater.inflate(R.layout.view_stream_detail_composer_toolbar, this, true);
		
		avatarView = (UserAvatarView) this.findViewById(R.id.detailComposerAvatar);
		labelView = (SCTextView) this.findViewById(R.id.detailComposerLabel);
		
		// Taps do nothing until setMessage has run. After the composer starts, the label is reset
		// to the hint, replacing any draft it showed.
		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ComposerActivity.class);
				if (message != null) {
					intent.putExtra("UI_PARAMS_SELECTED_MESSAGE_ID", message.getTitle());
					context.startActivity(intent);
					showAddCommentHint();
				}
			}
		});
	}

	/**
	 * A null or empty draft leaves the label's current text in place.
	 */
	public void setDraftedText(String draft) {
		if (!TextUtils.isEmpty(draft)) {
			labelView.setText(draft);
		}
	}

    public void showAddCommentHint() {
        labelView.setText(R.string.action_add_comment);
    }


}
