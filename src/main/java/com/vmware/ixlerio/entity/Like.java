package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with SUCCESS.
 */
public class Like extends Status {
    public Like(int value) {
        super(value);
    }    
}
