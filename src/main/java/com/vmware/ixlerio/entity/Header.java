package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with SUCCESS.
 */
public class Header extends Status {
    public Header(int value) {
        super(value);
    }    
}
