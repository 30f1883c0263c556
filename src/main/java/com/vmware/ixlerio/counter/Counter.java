/*
 * Mutable int counter that callers read and update through the public count field.
 */
package com.vmware.ixlerio.counter;

public class Counter {
    public int count = 0;
    
    public Counter(int count) {
        this.count = count;
    }
}
