/*
 * Status subtype holding a public enabled flag set by its constructor.
 */
package com.vmware.ixlerio.entity;

public class Flag extends Status {
    public Flag(boolean enabled, int value) {
        super(value);
        this.enabled = enabled;
    }
    public boolean enabled;
}
