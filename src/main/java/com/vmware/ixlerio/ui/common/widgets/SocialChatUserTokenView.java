/*
 * Shows one token's label in a horizontal view inflated from its own layout, with a divider and
 * delete button that appear only while selected. A tap on the view reports selection. A tap on the
 * delete button reports selection when unselected and deletion when selected. Selection state
 * changes only when code calls setSelected, since the click handlers never set it. setToken fills
 * the label after construction; both listeners may be left null.
 */
package com.vmware.ixlerio.ui.common.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.succubus.addons.tokens.Token;

public class SocialChatUserTokenView extends LinearLayout {

	private Token token;
	private TextView label;
	private ImageButton deleteButton;
	private ImageView divider;
	private OnTokenSelectedListener selectedListener;
	private OnTokenDeletedListener deletedListener;
	
	public interface OnTokenSelectedListener {
		public void onSelected();
	}

	public interface OnTokenDeletedListener {
		public void onDeleted();
	}

	public Token getToken() {
		return token;
	}

	/**
	 * initView has already bound the label in the constructor; passing null throws when getLabel
	 * is called.
	 */
	public void setToken(Token token){
		this.token = token;
		label.setText(token.getLabel());
	}
	
	public OnTokenDeletedListener getOnTokenDeletedListener(){
		return deletedListener;
	}

	public void setOnTokenDeletedListener(OnTokenDeletedListener listener) {
		this.deletedListener = listener;
	}
	
	public OnTokenSelectedListener getOnTokenSelectedListener(){
		return selectedListener;
	}

	public void setOnTokenSelectedListener(OnTokenSelectedListener listener) {
		this.selectedListener = listener;
	}

	public SocialChatUserTokenView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view with attachToRoot true adds the children here, which the
		// lookups below depend on.
		inflater.inflate(R.layout.view_socialchat_user_token, this, true);

		label = (TextView) findViewById(R.id.tokenViewLabel);
		deleteButton = (ImageButton) findViewById(R.id.tokenViewDeleteButton);
		divider = (ImageView) findViewById(R.id.tokenViewDivider);
		// Hidden until selected, so a fresh token shows only its label.
		divider.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		setClickable(true);
		setBackgroundResource(R.drawable.socialchat_user_token_selector);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedListener != null) {
					selectedListener.onSelected();
				}
			}
		});

		// First tap on an unselected token only asks for selection; deletion is reported only once
		// setSelected(true) has been called.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelected() == false) {
					if (selectedListener != null) {
						selectedListener.onSelected();
					}
				} else {
					if (deletedListener != null) {
						deletedListener.onDeleted();
					}
				}
			}
		});
		
	}

	/**
	 * Reads isSelected() after the super call, so the divider and delete button are shown or
	 * hidden together to match the stored state.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (isSelected() == true ){
			divider.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
	}
}
