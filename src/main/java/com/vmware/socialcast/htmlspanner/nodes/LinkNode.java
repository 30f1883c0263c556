package com.vmware.socialcast.htmlspanner.nodes;

import com.vmware.socialcast.htmlspanner.SpanNode;

/**
 * A tapped link; its value is the href.
 */
public class LinkNode extends SpanNode {

    public LinkNode(String href) {
        super(href);
    }
}
