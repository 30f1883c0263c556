package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with stateOn.
 */
public class Banner extends Status {
    public Banner(int value) {
        super(value);
    }
}
