/*
 * Declares one method for passing a subtitle CharSequence to a view.
 */
package com.vmware.socialcast.ui.group;

public interface SubtitleView {
    public void setSubtitle(CharSequence subtitle);
}
