/*
 * Status subtype that pairs a read-only name with the inherited int state.
 */
package com.vmware.ixlerio.entity;

public class Alias extends Status {

    public String getName() {
		return name;
	}
    
    private String name;
	
    public Alias(String name, int value) {
        super(value);
        this.name = name;
    }
}
