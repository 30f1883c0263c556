/*
 * A comment-count bar for a message's detail view. The constructors inflate its layout into this
 * view and find the count label, and setMessage later fills that label with a pluralised comment
 * count.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Stream;

public class DetailCommentActionView extends BaseMessageView {

	public Stream getMessage() {
		return message;
	}
	
	@Override
	public void setMessage(Stream message) {
		this.message = message;
		// A message with no comments hides the whole bar. Any other count shows it: for example, 1
		// selects the singular form and 4 the plural, with the number inserted into the text.
		if (message.getCount() == 0) {
			this.setVisibility(View.GONE);
		}
		else {
			this.setVisibility(View.VISIBLE);
			statLabel.setText(getResources().getQuantityString(R.plurals.label_comments, message.getCount(), message.getCount()));
		}
	}

	private Stream message;
	private TextView statLabel;
	
	public DetailCommentActionView(Context context) {
		super(context);
		initView(context);
	}
	
	public DetailCommentActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	protected void initView(Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
		layoutInflater.inflate(R.layout.view_stream_detail_comment_action, this, true);
		
		statLabel = (TextView) this.findViewById(R.id.detailCommentStatLabel);

	}
}
