package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with SUCCESS.
 */
public class Hint extends Status {
    public Hint(int value) {
        super(value);
    }
}
