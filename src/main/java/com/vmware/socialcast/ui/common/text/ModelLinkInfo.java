/*
 * Extends LinkInfo so a link also carries the GroupLike model object it points to.
 */
package com.vmware.socialcast.ui.common.text;

import com.vmware.socialcast.model.GroupLike;

public class ModelLinkInfo extends LinkInfo {

    private GroupLike target;

    public GroupLike getTarget() {
        return target;
    }

    /**
     * Text and type go to LinkInfo; target is stored unchecked.
     */
    public ModelLinkInfo(String text, LinkType type, GroupLike target) {
        super(text, type);
        this.target = target;
    }
}
