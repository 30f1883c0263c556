package com.vmware.ixlerio.entity;

/**
 * Base for entities holding an int state; only stateOn counts as active.
 */
public class Status {
	
	public static int stateOn = 1;
	public static int stateOff = 2;
	
	private int value;
	
	public Status(int state) {
		this.value = state;
	}
	
	public boolean isActive() {
    	return stateOn == value;
    }
}
