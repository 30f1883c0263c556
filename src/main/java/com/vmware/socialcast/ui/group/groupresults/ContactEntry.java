/*
 * Holder pairing a display name and an int type with a Liker; one constructor fills all three
 * public fields.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.socialcast.model.Liker;

public class ContactEntry {
    public String name;
    public Liker liker;
    public int type;

    public ContactEntry(String name, int type, Liker liker) {
        this.name = name;
        this.type = type;
        this.liker = liker;
    }
}
