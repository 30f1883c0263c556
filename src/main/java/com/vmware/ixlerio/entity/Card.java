package com.vmware.ixlerio.entity;

/**
 * Holds only the inherited state; isActive compares it against SUCCESS.
 */
public class Card extends Status {
    public Card(int value) {
        super(value);
    }
}
