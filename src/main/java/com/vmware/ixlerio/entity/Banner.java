package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active only with SUCCESS.
 */
public class Banner extends Status {
    /** The account in use was switched: neither a success nor a failure. */
    public static int ACCOUNT_CHANGED = 3;

    public Banner(int value) {
        super(value);
    }
}
