/*
 * Pairs a display label with any value; with no equals or hashCode, a map keys each Token by
 * identity.
 */
package com.vmware.socialcast.succubus.addons.tokens;

public class Token {

    private String label;
    private Object value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
