/*
 * Empty class with no fields and a constructor that does nothing.
 */
package com.vmware.socialcast.ui.dashboard.items;

public class Spacer {	
	public Spacer() {		
	}
}
