/*
 * Status subtype holding a public text string and an enabled flag, both set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Setting extends Status {
    public Setting(String text, boolean enabled, int value) {
        super(value);
        this.text = text;
        this.enabled = enabled;
    }
    public String text;
    public boolean enabled;  
}
