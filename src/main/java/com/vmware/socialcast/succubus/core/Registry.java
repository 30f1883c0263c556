/*
 * Process-wide map from descriptor key to descriptor, filled module by module through register and
 * read through getDescriptor.
 */
package com.vmware.socialcast.succubus.core;

import java.util.HashMap;
import java.util.Map;

public final class Registry {
	
	private final Map<String, Descriptor<?, ?>> descriptorsByKey;
	private static Registry instance = null;
	
	public static Registry getInstance() {
		if (instance == null){
			instance = new Registry();
		}
		return instance;
	}
	
	private Registry() {
		descriptorsByKey = new HashMap<String, Descriptor<?,?>>();
	}
	
	/**
	 * A later descriptor with the same name and model class replaces the earlier one.
	 */
	public void register(Module module) {
		module.onRegister();
		for (Descriptor<?,?> d : module.descriptors){
		    descriptorsByKey.put(d.toString(), d);
		}
	}
	
	/**
	 * Builds the key exactly as Descriptor.toString does and returns null when nothing was
	 * registered under it.
	 */
	public Descriptor<?,?> getDescriptor(String descriptorName, Class<?> modelClass) {
		String key = descriptorName + "#" + modelClass.getName();
		if (descriptorsByKey.containsKey(key))
		    return descriptorsByKey.get(key);
		return null;
	}
}
