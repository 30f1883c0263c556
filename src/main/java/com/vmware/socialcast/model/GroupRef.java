/*
 * Extends Stream with a settable position, its group as a Message, and an enabled flag.
 */
package com.vmware.socialcast.model;

public interface GroupRef extends Stream {

    void setPosition(int colorCode);

    Message getGroup();

    boolean isEnabled();
}
