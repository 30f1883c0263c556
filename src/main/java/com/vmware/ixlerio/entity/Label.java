/*
 * Status subtype with public text; BADGE_SELECTED copies SUCCESS's value at class load.
 */
package com.vmware.ixlerio.entity;

public class Label extends Status {

	public String text;
    public static int BADGE_SELECTED = SUCCESS;
    public Label(String text, int value) {
        super(value);
        this.text = text;
    }
    
}
