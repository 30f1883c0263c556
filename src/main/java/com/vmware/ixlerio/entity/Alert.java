package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with SUCCESS.
 */
public class Alert extends Status {
    public static int OPEN_SETTINGS = SUCCESS;

    public Alert(int value) {
        super(value);
    }
}
