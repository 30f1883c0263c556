/*
 * Shows one poll option as a result row: its text, its share of all votes as a whole percent, and
 * a highlight bar sized to that share. setPoll must come before setAnswer, because setAnswer binds
 * at once and reads the poll's options to total the votes.
 */
package com.vmware.socialcast.ui.poll.renderers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.PollOption;

public class PollAnswerView extends LinearLayout {

	private final Context context;
	private Poll2 poll;
	private PollOption answer;
	private final TextView titleLabel;
	private final TextView statLabel;
	private final LinearLayout barContainer;
	private final View highlightBar;

	public Poll2 getPoll() {
		return poll;
	}

	public void setPoll(Poll2 poll) {
		this.poll = poll;
	}

	public PollOption getAnswer() {
		return answer;
	}

	public void setAnswer(PollOption answer) {
		this.answer = answer;
		bindAnswer();
	}

	public PollAnswerView(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_poll_result, this, true);

		barContainer = (LinearLayout) findViewById(R.id.pollResultSocket);
		titleLabel = (TextView) findViewById(R.id.pollResultTitleLabel);
		statLabel = (TextView) findViewById(R.id.pollResultStatLabel);
		highlightBar = findViewById(R.id.pollResultHighlight);
	}

	private void bindAnswer() {
		titleLabel.setText(answer.getText());

		// The sum is a float so the division below is not integer division, and with zero total
		// votes the ratio stays 0 rather than dividing by zero; 3 of 12 votes gives 25, shown as
		// 25%.
		float totalVotingCount = 0;
		for (PollOption answer : poll.getOptions()) {
			totalVotingCount += answer.getVotes();
		}
		float ratio = 0;
		if (totalVotingCount > 0) {
			ratio = (answer.getVotes() / totalVotingCount) * 100;
		}

		statLabel.setText(Integer.toString((int) ratio) + "%");

		final float percentValue = ratio;

		barContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Runs on each layout pass until the container has a nonzero width, then
						// removes itself and sizes the bar to that share; a 400 px container at 25
						// gives a 100 px bar.
						if (barContainer.getWidth() > 0) {
							barContainer.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									(int) (barContainer.getWidth()
											* percentValue / 100.0),
									barContainer.getHeight());
							highlightBar.setLayoutParams(params);
						}
					}
				});
	}

}
