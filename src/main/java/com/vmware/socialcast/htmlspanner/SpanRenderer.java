package com.vmware.socialcast.htmlspanner;

/**
 * Receives the nodes the user taps in text built by {@link HtmlSpanner}.
 */
public interface SpanRenderer {

    /**
     * @return true when the node was handled; false lets the default action run.
     */
    boolean handle(SpanNode node);
}
