/*
 * Builds a new view for one Event on each render call. It inflates the townhall layout and fills
 * in the title, an optional description and a start date-time line. It then rebuilds the speaker
 * area as a "featuring" heading followed by one dot-prefixed name row per speaker. The convertView
 * argument is never reused. The label fields are reassigned on every call, so they only point at
 * the views of the most recent render.
 */
package com.vmware.socialcast.ui.townhall.renderers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Event;
import com.vmware.socialcast.model.User;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.util.DisplayUtils;

public class TownhallRenderer extends ActivityRenderer {

	private TextView titleLabel;
	private TextView descLabel;
	private TextView timestampLabel;
	private LinearLayout speakerContainer;
	
	@Override
	public View render(Object data, int position, View convertView) {
		// data must be an Event, since any other type throws ClassCastException here.
		Event event = (Event)data;
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns an unattached view, which the caller is expected to
        // place in its list or container.
        View anchorView = inflater.inflate(R.layout.renderer_townhall_townhall,null);
        
        titleLabel = (TextView) anchorView.findViewById(R.id.townhallTitleLabel);
        descLabel = (TextView) anchorView.findViewById(R.id.townhallDescLabel);
        timestampLabel = (TextView) anchorView.findViewById(R.id.townhallTimestampLabel);
        
        titleLabel.setText(event.getSubject());
        
        speakerContainer = (LinearLayout) anchorView.findViewById(R.id.townhallSpearkerContainer);
        
        // A null description hides the label with GONE so it takes no space. Any non-null value is
        // shown, even an empty one.
        if(event.getDescription() != null) {
        	descLabel.setText(event.getDescription());
        	descLabel.setVisibility(View.VISIBLE);
        } else {
        	descLabel.setVisibility(View.GONE);
        }
        
		// The timestamp is set only when a start date exists, and its parts are joined with single
		// spaces. For example, start date D, start time S and end time E give "D S <label_to> E".
		// An end time is still appended when there is no start time.
		if(event.getStartDate() != null) {
			String datetimeText = event.getStartDate();
			
			if(event.getStartTime() != null) {
				datetimeText = datetimeText + " " + event.getStartTime();
			}
			
			if(event.getEndTime() != null) {
				datetimeText = datetimeText + " " + getContext().getString(R.string.label_to) + " " + event.getEndTime();
			}

			timestampLabel.setText(datetimeText);
		}	
		
		speakerContainer.removeAllViews();
		
		// getSpeakers must not return null. An empty list leaves the container with no children
		// and no heading.
		if(event.getSpeakers().size() > 0) {
			//Load dot
			Drawable dotDrawable = activity.getResources().getDrawable(R.drawable.dot);
			// setCompoundDrawables uses the drawable's current bounds, so without setBounds the
			// dot would have zero size and not be drawn.
			dotDrawable.setBounds(0,0,dotDrawable.getIntrinsicWidth(),dotDrawable.getIntrinsicHeight());
			int textColor = Color.parseColor("#818a8c");
			
			//Speaker Labels
	        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Converts 5 dp to pixels for the current density so the gap keeps the same physical
	        // size on every screen.
	        labelParams.bottomMargin = (int)DisplayUtils.dpToPx(activity,5);
	        TextView label = new TextView(activity);
	        label.setText(R.string.label_featuring);
	        label.setLayoutParams(labelParams);
	        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	        label.setTextColor(textColor);
	        speakerContainer.addView(label);
			
			// Each speaker gets its own TextView and LayoutParams, but every row shares the one
			// dot Drawable instance loaded above.
			for(User user: event.getSpeakers()) {
		        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		        textParams.bottomMargin = (int)DisplayUtils.dpToPx(activity,5);
		        TextView nameLabel = new TextView(activity);
		        nameLabel.setCompoundDrawables(dotDrawable,null,null,null);
		        nameLabel.setCompoundDrawablePadding((int)DisplayUtils.dpToPx(activity,5));
		        nameLabel.setText(user.getName());
		        nameLabel.setLayoutParams(textParams);
		        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		        nameLabel.setTextColor(textColor);
		        speakerContainer.addView(nameLabel);
			}
		}
		
		
		
        return anchorView;
	}

}
