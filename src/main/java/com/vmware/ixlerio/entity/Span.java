/*
 * Status subtype holding two strings, with key stored in first and value in second; state goes to
 * the base.
 */
package com.vmware.ixlerio.entity;

public class Span extends Status {
    public Span(String key, String value, int state) {
        super(state);
        this.first = key;
        this.second = value;
    }
    public String first;
    public String second;
}
