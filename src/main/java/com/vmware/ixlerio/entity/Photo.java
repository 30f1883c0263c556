/*
 * Status subtype holding a public text string set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Photo extends Status {
    public String text;    

    public Photo(String text, int value) {
        super(value);
        this.text = text;
    } 
}
