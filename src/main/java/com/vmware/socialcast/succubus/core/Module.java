/*
 * Holds the descriptors a subclass contributes; Registry.register calls onRegister before it reads
 * them.
 */
package com.vmware.socialcast.succubus.core;

import java.util.ArrayList;
import java.util.List;

public class Module {
	
	protected List<Descriptor<?,?>> descriptors;
	
	public Module() {
	    descriptors = new ArrayList<Descriptor<?,?>>();
	}
	
	public void onRegister() {}
}
