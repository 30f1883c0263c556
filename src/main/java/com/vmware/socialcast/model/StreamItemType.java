/*
 * Maps each stream item kind to its label, some with a '#' separator such as "group#conversation";
 * toString returns the label and fromValue reverses it.
 */
package com.vmware.socialcast.model;

public enum StreamItemType {
    NOTE("note"),
    COLLECTION("collection"),
    IMAGE("image"),
    FILE("file"),
    GROUP_CONVERSATION("group#conversation"),
    CHANGELOG("conversation#changelog");

    /**
     * Set once per constant and never changed, so toString always returns the string the constant
     * was declared with.
     */
    private final String labl;

    private StreamItemType(String labl) {
        this.labl = labl;
    }

    // **************************************************************************************************************
    // *********************************************** Functionality ************************************************
    // **************************************************************************************************************

    public static StreamItemType fromValue(String vl) {
        // Compares exactly and case-sensitively over the constants in declaration order:
        // "conversation#changelog" gives CHANGELOG, while "Note" or null gives null.
        for (StreamItemType streamItemType : StreamItemType.values()) {
            if (streamItemType.toString().equals(vl)) {
                return streamItemType;
            }
        }

        return null;
    }

    // **************************************************************************************************************
    // ************************************************** Overrides *************************************************
    // **************************************************************************************************************

    @Override
    public String toString() {
        return labl;
    }
}
