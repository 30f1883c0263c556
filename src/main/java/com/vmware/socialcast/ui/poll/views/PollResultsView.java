/*
 * Lists a poll's results as one PollAnswerView per option, followed by a right-aligned total-votes
 * label. setPoll builds the rows. updatePoll only swaps the stored poll, so callers follow it with
 * refreshCounts, which rebinds the existing rows in place and rewrites the total.
 */
package com.vmware.socialcast.ui.poll.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.R;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.PollOption;
import com.vmware.socialcast.succubus.util.DisplayUtils;
import com.vmware.socialcast.ui.poll.renderers.PollAnswerView;

public class PollResultsView extends LinearLayout {

	private final Context context;
	private Poll2 poll;
	private TextView totalVotesLabel;

	public Poll2 getPoll() {
		return poll;
	}

	public void setPoll(Poll2 poll) {
		this.poll = poll;
		buildAnswers();
	}

	public void updatePoll(Poll2 poll) {
		this.poll = poll;
	}

	public PollResultsView(Context context) {
		super(context);

		this.context = context;

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.stream_extension_background);
	}

	private void buildAnswers() {
		// poll results
		for (PollOption option : poll.getOptions()) {
			PollAnswerView answerView = new PollAnswerView(context);
			answerView.setPoll(poll);
			answerView.setAnswer(option);
			answerView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(answerView);
		}

		// total votes label
		totalVotesLabel = new TextView(context);
		LayoutParams labelLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.rightMargin = (int) DisplayUtils.dpToPx(context, 18);
		labelLayoutParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 12);
		totalVotesLabel.setLayoutParams(labelLayoutParams);
		totalVotesLabel.setGravity(Gravity.RIGHT);
		totalVotesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		totalVotesLabel.setTextColor(Color.rgb(0x9c, 0xa5, 0xa6));
		// The plural form and the shown number both come from the summed votes, so 1 selects the
		// singular string and 5 the plural.
		totalVotesLabel.setText(getResources().getQuantityString(
				R.plurals.label_total_votes, getTotalVotesCount(),
				getTotalVotesCount()));
		addView(totalVotesLabel);
	}

	public void refreshCounts() {
		int countTotalVotes = 0;
		// Rows are matched to options by position, so the new poll must list its options in the
		// same order as the one the rows were built from, and no more of them.
		for (int rowIndex = 0; rowIndex < poll.getOptions().size(); rowIndex++) {
			PollOption answer = poll.getOptions().get(rowIndex);
			countTotalVotes += answer.getVotes();
			PollAnswerView answerView = (PollAnswerView) getChildAt(rowIndex);
			answerView.setPoll(poll);
			answerView.setAnswer(answer);
		}
		totalVotesLabel.setText(getResources().getQuantityString(
				R.plurals.label_total_votes, countTotalVotes, countTotalVotes));
	}

	private int getTotalVotesCount() {
		int count = 0;
		// Counts over child positions, which match the options one to one when buildAnswers calls
		// this, because the total label is added only after the sum.
		for (int index = 0; index < getChildCount(); index++) {
			PollOption option = poll.getOptions().get(index);
			count += option.getVotes();
		}
		return count;
	}
}
