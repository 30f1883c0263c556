/*
 * Declares a single refresh() callback for group screens to implement.
 */
package com.vmware.socialcast.ui.group;

public interface GroupRefreshable {
    public void refresh();
}
