package com.vmware.socialcast.model;

/**
 * Enum the different media supported.
 */
public enum MediaType {
    /**
     * Reordering these constants changes their ordinal() and compareTo() results.
     */
    PHOTO,
    VIDEO,
    AUDIO,
    FILE;
}
