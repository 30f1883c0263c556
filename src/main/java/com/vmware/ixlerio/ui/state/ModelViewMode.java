package com.vmware.ixlerio.ui.state;

import com.vmware.socialcast.model.MeetingInfo;

/**
 * Pairs a view mode with its meeting. The model reference is fixed, but the mode value stays
 * mutable.
 */
public class ModelViewMode extends ViewMode{
	
	public ModelViewMode(MeetingInfo model, int value) {
		super(value);
		this.model = model;
	}

	// The model to which the ViewMode corresponds.
	public MeetingInfo getModel() { return model; };

	final MeetingInfo model;
}
