/*
 * Status subtype holding a public text string set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Tag extends Status {

    public String text;

    public Tag(String text, int value) {
        super(value);
        this.text = text;
    }
}
