/*
 * Status subtype holding a public text string set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Button2 extends Status {
    public Button2(String text, int value) {
        super(value);
        this.text = text;
    }
    public String text;    
}
