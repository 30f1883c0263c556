package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with stateOn.
 */
public class Hint extends Status {
    public Hint(int value) {
        super(value);
    }
}
