/*
 * Plain holder of public, mutable crop-view display values with no logic of its own; each field
 * keeps its Java default (null, false or 0) until set.
 */
package com.vmware.socialcast.ui.utils.cropper;

import android.util.Pair;

/**
 * A snapshot of a CropImageView's display settings.
 */
public class CropViewSettings {

    public CropImageView.ScaleType scaleType;

    public CropImageView.CropShape cropShape;

    public CropImageView.Guidelines guidelines;

    /**
     * Stays null until assigned, so readers must check before unpacking the pair.
     */
    public Pair<Integer, Integer> aspectRatio;

    public boolean fixAspectRatio;

    public boolean showCropOverlay;

    public boolean showProgressBar;

    public boolean autoZoomEnabled;

    public int maxZoom;
}
