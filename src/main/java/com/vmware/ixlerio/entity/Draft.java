/*
 * Status subtype with text and a count; count stays 1 unless the three-argument constructor sets
 * it.
 */
package com.vmware.ixlerio.entity;

public class Draft extends Status {
    public int count = 1;
    public String text;

    public Draft(String text, int value) {
        super(value);
        this.text = text;
    }
    
    public Draft(String text, int count, int value) {
        super(value);
        this.text = text;
        this.count = count;
    }
}
