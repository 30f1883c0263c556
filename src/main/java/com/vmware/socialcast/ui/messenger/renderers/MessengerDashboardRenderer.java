/*
 * Supplies the view for the messenger entry in the dashboard list: a recycled row view is reused
 * when one is given, and the widget layout is inflated otherwise.
 */
package com.vmware.socialcast.ui.messenger.renderers;

import android.view.LayoutInflater;
import android.view.View;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Record;
import com.vmware.socialcast.services.Navigator;
import com.vmware.socialcast.succubus.core.ActivityRenderer;

import de.greenrobot.event.EventBus;

/**
 * Renders the messenger dashboard widget. Tapping it posts a new Record on the default EventBus and
 * opens the conversation list.
 */
public class MessengerDashboardRenderer extends ActivityRenderer {

	@Override
	public View render(Object item, int position, View convertView) {
		View view = null;
		// A recycled view is reused as is; the click listener below is set in both cases and
		// replaces any earlier one.
		if (convertView != null) {
			view = convertView;
		} else {
			final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout params declared on the XML root are
			// not applied.
			view = inflater.inflate(R.layout.renderer_dashboard_messenger_widget, null);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Record());
				Navigator.getInstance().openConversationList(activity);
			}
		});
		return view;
	}
}
