/*
 * Status subtype holding a public text string set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Summary extends Status {
    public Summary(String text, int value) {
        super(value);
        this.text = text;
    }
    public String text;    
}
