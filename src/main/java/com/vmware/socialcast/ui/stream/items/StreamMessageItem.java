/*
 * Wraps one Reaction as a ViewMode item, passing the uid to the ViewMode constructor.
 */
package com.vmware.socialcast.ui.stream.items;

import com.vmware.socialcast.model.Reaction;
import com.vmware.ixlerio.ui.state.ViewMode;

public class StreamMessageItem extends ViewMode {
    public Reaction message;

    public StreamMessageItem(Reaction message, int uid) {
        super(uid);
        this.message = message;
    }
}
