/*
 * Builds the view for one Poll2 item: the question title, a choices panel and a results panel
 * stacked in one container, and a button that toggles which panel shows. The renderer keeps
 * references to the views of its latest render, so the toggle and the event handlers act on those.
 * While the rendered view is attached to a window the renderer is registered on the default
 * EventBus. Active Button2 events whose text matches the poll's question reload the poll from
 * CacheManager and refresh the result counts.
 */
package com.vmware.socialcast.ui.poll.renderers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.ixlerio.entity.Button2;
import com.vmware.socialcast.model.Poll;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.session.CacheManager;
import com.vmware.socialcast.succubus.core.ActivityRenderer;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.poll.views.PollChoicesView;
import com.vmware.socialcast.ui.poll.views.PollResultsView;

import de.greenrobot.event.EventBus;

public class PollRenderer extends ActivityRenderer {

	private Poll2 poll;
	private RelativeLayout container;
	private TextView titleLabel;
	private Button switchButton;
	private PollChoicesView choicesView = null;
	private PollResultsView resultsView = null;
	private ViewGroup currentView;

	@Override
	public View render(Object object, int position, View view) {
		poll = (Poll2) object;

		// inflate layout
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A fresh layout is inflated on each call and the passed-in view is not reused, so every
		// field below points into the new hierarchy.
		view = inflater.inflate(R.layout.renderer_poll_poll, null);
		titleLabel = (TextView) view.findViewById(R.id.pollTitleLabel);
		container = (RelativeLayout) view.findViewById(R.id.pollContainer);
		switchButton = (Button) view.findViewById(R.id.pollSwitchButton);

		titleLabel.setText(poll.getQuestion2());
		// Ten dp converted to pixels, used as the top and bottom padding of both panels.
		final int borderWidth = (int) DisplayUtils.dpToPx(activity, 10);

		// The panels are rebuilt on every render so they belong to the freshly inflated container
		// and show the poll given now.
		choicesView = null;
		resultsView = null;
		if (this.choicesView == null) {
			choicesView = new PollChoicesView(activity);
			choicesView.setPadding(choicesView.getPaddingLeft(), borderWidth,
					choicesView.getPaddingRight(), borderWidth);
			choicesView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			choicesView.setPoll(poll);
			container.addView(choicesView);
			// The choices panel shows first; currentView records which panel is visible and
			// decides which way the button toggles.
			currentView = choicesView;
		}

		if (this.resultsView == null) {
			resultsView = new PollResultsView(activity);
			resultsView
					.setPadding(resultsView.getPaddingLeft(), borderWidth,
							resultsView.getPaddingRight(), borderWidth);
			resultsView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			resultsView.setPoll(poll);
			// Results start hidden so only one panel shows, since both sit at the top of the
			// RelativeLayout with no positioning rules and would overlap.
			resultsView.setVisibility(View.GONE);
			container.addView(resultsView);
		}

		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentView == choicesView) {
					showResults();
				} else {
					showChoices();
				}
			}
		});

		// The renderer listens for poll events while its view is on a window: a row that is bound
		// again or a screen that closes takes the view off, and that ends the registration.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				// Checked first because EventBus rejects a second registration of the same
				// subscriber.
				if (!EventBus.getDefault().isRegistered(PollRenderer.this)) {
					EventBus.getDefault().register(PollRenderer.this);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EventBus.getDefault().unregister(PollRenderer.this);
			}
		});

		return view;
	}

	private void showChoices() {
		resultsView.setVisibility(View.GONE);
		choicesView.setVisibility(View.VISIBLE);
		switchButton.setText(R.string.action_view_poll_results);
		currentView = choicesView;
	}

	private void showResults() {
		choicesView.setVisibility(View.GONE);
		resultsView.setVisibility(View.VISIBLE);
		switchButton.setText(R.string.action_view_poll);
		currentView = resultsView;
	}

	private void handleSummaryEvent(Button2 summaryEvent) {
		// Matches on the question text, looks the cached item up by that same value and casts it
		// to Poll2, then the results panel takes it and recomputes every row and the total.
		if (summaryEvent.text.equals(poll.getQuestion())) {
			Poll poll = CacheManager.getInstance().findItemById(
					this.poll.getQuestion());
			if (poll != null) {
				resultsView.updatePoll((Poll2) poll);
				resultsView.refreshCounts();
			}
		}
	}

	private void handleVoteEvent(Button2 voteEvent) {
		if (!voteEvent.text.equals(poll.getQuestion())) {
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(Button2 event) {
		if (null == event)
			return;

		if (event.isActive()) {
			handleSummaryEvent(event);
		} else {
			handleVoteEvent(event);
		}
	}
}
