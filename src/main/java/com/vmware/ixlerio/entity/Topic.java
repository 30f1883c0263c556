package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when built with SUCCESS.
 */
public class Topic extends Status {
    public Topic(int value) {
        super(value);
    }    
}
