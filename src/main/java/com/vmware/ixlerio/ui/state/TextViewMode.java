package com.vmware.ixlerio.ui.state;

public class TextViewMode extends ViewMode{

	/**
	 * Always starts as SUCCESS. The text is fixed, though setValue can still change the mode.
	 */
	public TextViewMode(String text) {
		super(ViewMode.SUCCESS);
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	private String text = null;
	
}
