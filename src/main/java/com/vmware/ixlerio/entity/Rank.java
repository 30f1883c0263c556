package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with SUCCESS.
 */
public class Rank extends Status {
    public Rank(int value) {
        super(value);
    }    
}
