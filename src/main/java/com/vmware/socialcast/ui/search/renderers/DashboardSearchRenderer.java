/*
 * Renders the dashboard's search widget row and wires a tap on it. The tap posts an empty Record
 * on the default EventBus and then starts SearchActivity in a new task.
 */
package com.vmware.socialcast.ui.search.renderers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Record;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.ui.search.activities.SearchActivity;

import de.greenrobot.event.EventBus;

public class DashboardSearchRenderer extends ActivityRenderer {

	@Override
	public View render(Object item, int position, View convertView) {
		// The layout is inflated only when there is no recycled view; a recycled view is reused as
		// is, and only its click listener is replaced.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.renderer_dashboard_search_widget, null);
		}
		// The context is captured as final so the anonymous listener can use it later, when the
		// tap happens.
		final Context context = getContext();
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Record record = new Record();
				EventBus.getDefault().post(record);

                Intent intent = new Intent(context, SearchActivity.class);
                // This flag lets startActivity succeed even when getContext() returns a context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
			}
		});
		return convertView;
	}
}
