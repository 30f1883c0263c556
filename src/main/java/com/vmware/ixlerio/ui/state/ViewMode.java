package com.vmware.ixlerio.ui.state;

public class ViewMode {
	public static int SUCCESS = 1;
	public static int FAILURE = 2;
	
	// The value of this ViewMode
	public ViewMode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	// Indicates if the value state is primary
	public boolean isPrimary() {
		// Any value other than SUCCESS, including values outside these two, counts as not primary.
		return (SUCCESS == value);
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	private int value;
};
