/*
 * A minimal group view: id, two names, and read-only and hidden flags.
 */
package com.vmware.socialcast.model;

/**
 * Shared group attributes.
 */
public interface GroupLike {

    boolean isReadOnly();

    boolean isHidden();

    String getId();

    String getName();

    String getGroupName();
}
