package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive is true only for SUCCESS.
 */
public class Link extends Status {
    /** The server answered 422 (e.g. a thanks limit was reached). */
    public static int UNPROCESSABLE = 3;

    public Link(int value) {
        super(value);
    }    
}
