/*
 * Status subtype holding a public text string set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Group extends Status {
    public Group(String text, int value) {
        super(value);
        this.text = text;
    }
    public String text;    
}
