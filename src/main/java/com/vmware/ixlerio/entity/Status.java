package com.vmware.ixlerio.entity;

/**
 * Base for entities holding an int state; only SUCCESS counts as active.
 */
public class Status {
	
	public static int SUCCESS = 1;
	public static int FAILURE = 2;
	/** The state the cache posts its change events with; it counts as active. */
	public static int DEFAULT = SUCCESS;
	
	private int value;
	
	public Status(int state) {
		this.value = state;
	}
	
	public boolean isActive() {
    	return SUCCESS == value;
    }
}
