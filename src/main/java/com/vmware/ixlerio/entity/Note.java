/*
 * Status subtype with text, a count and an enabled flag. Each constructor sets text and at most
 * one of the other two, so count otherwise stays 1 and enabled stays false.
 */
package com.vmware.ixlerio.entity;

public class Note extends Status {
    
    public boolean enabled = false;
    public int count = 1;
    public String text;

    public Note(String text, int value) {
        super(value);
        this.text = text;
    }
    
    public Note(String text, int count, int value) {
        super(value);
        this.text = text;
        this.count = count;
    }
    
    public Note(String text, boolean enabled, int value) {
        super(value);
        this.text = text;
        this.enabled = enabled;
    }

}
