package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; it is active when it equals SUCCESS.
 */
public class Chip extends Status {
    public Chip(int value) {
        super(value);
    }    
}
