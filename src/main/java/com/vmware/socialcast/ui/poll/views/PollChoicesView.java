/*
 * Shows a poll's options as one radio group and sends a vote for an option as soon as it is
 * checked. setPoll stores the poll and builds the group from it. The vote path maps a checked
 * button back to its option by the button's position in the group.
 */
package com.vmware.socialcast.ui.poll.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.Poll2;
import com.vmware.socialcast.model.PollOption;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.utils.AppUtils;

public class PollChoicesView extends LinearLayout {

	private final Context context;
	private Poll2 poll;

	public Poll2 getPoll() {
		return poll;
	}

	public void setPoll(Poll2 poll) {
		this.poll = poll;
		buildOptions();
	}

	public PollChoicesView(Context context) {
		super(context);

		this.context = context;

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.stream_extension_background);
	}

	private void buildOptions() {
		RadioGroup radioRoup = new RadioGroup(context);
		radioRoup.setOrientation(RadioGroup.VERTICAL);
		radioRoup.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(radioRoup);

		for (PollOption option : poll.getOptions()) {
			RadioButton radioBtn = new RadioButton(context);
			// Each button needs a distinct id, because the group tracks the checked button and
			// reports it by id.
			radioBtn.setId(AppUtils.nextId());
			radioBtn.setTextColor(Color.rgb(0x40, 0x40, 0x40));
			radioBtn.setText(option.getText());
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
			// An option starts checked when the poll's vote count equals its id and is not
			// NO_RESPONSE_ID; this happens before the listener is attached, so it sends no vote.
			if (poll.getVoteCount() != Poll2.NO_RESPONSE_ID
					&& poll.getVoteCount() == option.getId()) {
				radioBtn.setChecked(true);
			}
			LayoutParams radioLayoutParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			radioLayoutParams.leftMargin = 18;
			radioLayoutParams.rightMargin = 18;
			radioLayoutParams.bottomMargin = 12;
			radioBtn.setLayoutParams(radioLayoutParams);
			radioRoup.addView(radioBtn);
		}

		// bind callbacks
		radioRoup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						RadioButton radioBtn = (RadioButton) radioGroup
								.findViewById(id);
						if (radioBtn.isChecked()) {
							// The button's index in the group is its option's index, because
							// buttons were added in option order and the group holds nothing else.
							int index = radioGroup.indexOfChild(radioBtn);
							PollOption option = poll.getOptions().get(index);
							SessionManager.getInstance().votePoll(
									poll.getQuestion(), option.getId());
						}
					}
				});
	}
}
