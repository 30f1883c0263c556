package com.vmware.socialcast.htmlspanner.style;

/**
 * A text size with its unit.
 */
public class SizeStyle {

    public enum SizeUnit {
        PX
    }

    private final float value;

    private final SizeUnit unit;

    public SizeStyle(float value, SizeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * The size in pixels.
     */
    public int toPixels() {
        // PX is the only unit, so the value is already in pixels.
        return Math.round(value);
    }
}
