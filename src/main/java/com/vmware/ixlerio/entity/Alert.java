package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with stateOn.
 */
public class Alert extends Status {
    public Alert(int value) {
        super(value);
    }
}
