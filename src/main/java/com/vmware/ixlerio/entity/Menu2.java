package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive compares it against stateOn.
 */
public class Menu2 extends Status {
    public Menu2(int value) {
        super(value);
    }    
}
