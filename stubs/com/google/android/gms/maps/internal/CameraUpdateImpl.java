package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera update made by the stand-in renderer (see CreatorImpl): an area to fit (bounds, with
 * padding in pixels).
 */
public final class CameraUpdateImpl {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdateImpl(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return "fit " + bounds + " padding " + padding;
    }
}
