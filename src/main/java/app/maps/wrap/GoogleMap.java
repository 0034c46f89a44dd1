/*
 * Thin wrapper over one renderer map delegate. Each call forwards its options or camera update to
 * the delegate, and addMarker wraps the marker delegate that comes back in a Marker. The nested
 * interfaces are listener and adapter types for marker clicks, camera changes and info windows.
 */
package app.maps.wrap;

import android.os.RemoteException;
import android.view.View;

import app.maps.bridge.GoogleMapDelegate;

import app.maps.options.MarkerOptions;
import app.maps.options.TileOverlayOptions;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * A map handed out by MapHost.getMapAsync. Markers, lines and camera moves go to the renderer
 * through its delegate; a RemoteException comes back unchecked.
 */
public final class GoogleMap {
    private final GoogleMapDelegate delegate;

    /**
     * Package-private, so only this package builds a map from a delegate.
     */
    GoogleMap(GoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            return new Marker(this.delegate.addMarker(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void addPolyline(TileOverlayOptions options) {
        try {
            // Unlike addMarker, nothing is returned for the new line.
            this.delegate.addPolyline(options);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void moveCamera(CameraUpdate update) {
        try {
            // The CameraUpdate wrapper is unpacked to its own delegate before it is sent.
            this.delegate.moveCamera(update.getDelegate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
}
