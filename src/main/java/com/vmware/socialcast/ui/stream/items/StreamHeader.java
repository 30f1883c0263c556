/*
 * A ViewMode item with a title and subtitle, both null until assigned.
 */
package com.vmware.socialcast.ui.stream.items;

import com.vmware.ixlerio.ui.state.ViewMode;

public class StreamHeader extends ViewMode {
    public String title;
    public String subtitle;

    public StreamHeader(int uid) {
        super(uid);
    }
}
