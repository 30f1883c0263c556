/*
 * A ViewMode item holding one text string, with the uid passed to ViewMode.
 */
package com.vmware.socialcast.ui.stream.items;

import com.vmware.ixlerio.ui.state.ViewMode;

public class StreamLabel extends ViewMode {
    public String text;

    public StreamLabel(String text, int uid) {
        super(uid);
        this.text = text;
    }
}
