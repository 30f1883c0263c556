/*
 * Renders a profile-photo message: it first builds the full stream message row through the
 * superclass, then hides the body text and resizes the image slider to a centred 140 dp square. It
 * has to run after super.renderView, because it edits the holder that call stored as the view's
 * tag.
 */
package com.vmware.socialcast.ui.stream.renderers;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vmware.socialcast.succubus.util.DisplayUtils;

public class StreamProfilePhotoRenderer extends StreamMessageRenderer {

	@Override
	public View renderView(Object modelObject, int position, View viewHolder) {
					
		viewHolder = super.renderView(modelObject, position, viewHolder);
		MessageViewHolder holder = (MessageViewHolder) viewHolder.getTag();
		
		holder.textView.setText(null);
		holder.textView.setVisibility(View.GONE);
		
		int pixelSize = (int) DisplayUtils.dpToPx(activity, 140);
		
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(pixelSize,pixelSize);
		lparam.gravity = Gravity.CENTER_HORIZONTAL;
		holder.imageSlider.setLayoutParams(lparam);
		
		return viewHolder;
	}
	
}
