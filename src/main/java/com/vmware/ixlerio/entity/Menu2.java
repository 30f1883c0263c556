package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive compares it against SUCCESS.
 */
public class Menu2 extends Status {
    public Menu2(int value) {
        super(value);
    }    
}
