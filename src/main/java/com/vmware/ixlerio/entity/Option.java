package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with SUCCESS.
 */
public class Option extends Status {
    public Option(int value) {
        super(value);
    }    
}
