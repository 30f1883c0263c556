package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive compares it against SUCCESS.
 */
public class Frame extends Status {
    public Frame(int value) {
        super(value);
    }    
}
