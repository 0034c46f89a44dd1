/*
 * Wraps the marker delegate returned by addMarker; the package-private constructor keeps creation
 * within this package.
 */
package app.maps.wrap;

import app.maps.delegate.MarkerDelegate;

/**
 * A marker on the map, backed by the renderer's marker delegate.
 */
public final class Marker {
    private final MarkerDelegate delegate;

    Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }
}
