package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive is true only for stateOn.
 */
public class Link extends Status {
    public Link(int value) {
        super(value);
    }    
}
