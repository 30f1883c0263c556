/*
 * Maps each activity kind to a lowercase label, which toString prints and fromValue parses back,
 * so a label read in and written out comes back unchanged.
 */
package com.vmware.socialcast.model;

/**
 * The list of different activity types.
 *
 */
public enum ActivityType {
    JOIN("join"),
    LEAVE("leave"),
    UPDATE("update"),
    POST("post");

    private final String labl;

    ActivityType(String labl) {
        this.labl = labl;
    }

    // **************************************************************************************************************
    // *********************************************** Functionality ************************************************
    // **************************************************************************************************************

    public static ActivityType fromValue(String vl) {
        // Walks the constants in declaration order and returns the first whose label equals the
        // input exactly and case-sensitively: "post" gives POST, while "Post", an unknown label or
        // null gives null.
        for (ActivityType activityType : ActivityType.values()) {
            if (activityType.toString().equals(vl)) {
                return activityType;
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
