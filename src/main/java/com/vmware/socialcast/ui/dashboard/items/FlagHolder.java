/*
 * Wraps one boolean that is fixed at construction and read through a getter.
 */
package com.vmware.socialcast.ui.dashboard.items;

public class FlagHolder {
	private boolean flag;
	public FlagHolder(boolean flag) {
		this.flag = flag;
	}
	
	public boolean getFlag() {
		return flag;
	}
}
