/*
 * Shows one token's label in a horizontal view inflated from a layout, with a divider and delete
 * button that appear only while the view is selected. Tapping the view body reports selection.
 * Tapping the delete button reports selection while the view is unselected and deletion only once
 * it is selected. The view never selects itself, so a listener must call setSelected(true) for a
 * second tap to delete. Call setToken after construction to fill the label; listeners are optional
 * and checked for null.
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

public class MessengerUserTokenView extends LinearLayout {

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
	 * The label already exists because the constructor ran initView; a null token throws here when
	 * getLabel is called.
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

	public MessengerUserTokenView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children its own, so the findViewById calls
		// below search them.
		inflater.inflate(R.layout.view_messenger_user_token, this, true);

		label = (TextView) findViewById(R.id.tokenViewLabel);
		deleteButton = (ImageButton) findViewById(R.id.tokenViewDeleteButton);
		divider = (ImageView) findViewById(R.id.tokenViewDivider);
		// Both start hidden so an unselected token shows only its label; setSelected keeps the two
		// in step afterwards.
		divider.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		setClickable(true);
		setBackgroundResource(R.drawable.user_token_selector);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedListener != null) {
					selectedListener.onSelected();
				}
			}
		});

		// Two-tap delete: on an unselected token the first tap only reports selection, and a tap
		// after setSelected(true) reports deletion.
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
	 * Visibility follows isSelected() after the super call, not the argument directly, so the
	 * divider and delete button always match the view's stored state.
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
