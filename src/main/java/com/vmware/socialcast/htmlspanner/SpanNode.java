package com.vmware.socialcast.htmlspanner;

/**
 * A piece of the parsed HTML that the user acted on, handed to a {@link SpanRenderer}.
 */
public class SpanNode {

    private final Object value;

    public SpanNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
