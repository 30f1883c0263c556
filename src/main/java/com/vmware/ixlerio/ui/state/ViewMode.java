package com.vmware.ixlerio.ui.state;

public class ViewMode {
	public static int PRIMARY = 1;
	public static int SECONDARY = 2;
	
	// The value of this ViewMode
	public ViewMode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	// Indicates if the value state is primary
	public boolean isPrimary() {
		// Any value other than PRIMARY, including values outside these two, counts as not primary.
		return (PRIMARY == value);
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	private int value;
};
