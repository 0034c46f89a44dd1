package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera update made by the stand-in renderer (see CreatorImpl): either a new centre (target)
 * or an area to fit (bounds, with padding in pixels).
 */
public final class CameraUpdateImpl {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdateImpl(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    public LatLng getTarget() {
        return target;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return bounds != null ? "fit " + bounds + " padding " + padding : "centre " + target;
    }
}
