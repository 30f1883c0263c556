/*
 * Holds one entry's title, type, position and flags. The constructor always overwrites the zero
 * flags default.
 */
package com.vmware.socialcast.ui.stream.items;

public class StreamEntry {
    public String title;
    public String type;
    public int position;
    public int flags = 0;

    public StreamEntry(String value, int position, String type, int flags) {
        this.title = value;
        this.position = position;
        this.type = type;
        this.flags = flags;
    }
}
