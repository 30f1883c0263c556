package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive compares it against SUCCESS.
 */
public class Tile extends Status {
    public Tile(int value) {
        super(value);
    }
}
