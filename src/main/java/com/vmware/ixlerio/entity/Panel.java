package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with SUCCESS.
 */
public class Panel extends Status {
    public Panel(int value) {
        super(value);
    }    
}
