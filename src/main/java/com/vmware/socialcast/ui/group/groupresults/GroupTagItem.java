/*
 * ViewMode subclass holding a tag and a label, with getLabel() as its only accessor; mode goes to
 * the ViewMode constructor.
 */
package com.vmware.socialcast.ui.group.groupresults;

import com.vmware.ixlerio.ui.state.ViewMode;

public class GroupTagItem extends ViewMode {
    public  String tag;
    public String label;

    public GroupTagItem(String tag, String label, int mode) {
        super(mode);
        this.tag = tag;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
