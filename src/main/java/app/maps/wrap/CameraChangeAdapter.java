/*
 * Forwards each camera position from the stub callback unchanged to a
 * GoogleMap.OnCameraChangeListener; the map passed to the constructor is not stored.
 */
package app.maps.wrap;

import app.maps.bridge.OnCameraChangeListenerStub;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Passes each CameraPosition from onCameraChange straight to the listener.
 */
final class CameraChangeAdapter extends OnCameraChangeListenerStub {
    final GoogleMap.OnCameraChangeListener listener;

    CameraChangeAdapter(GoogleMap map, GoogleMap.OnCameraChangeListener callback) {
        this.listener = callback;
    }

    @Override
    public final void onCameraChange(CameraPosition position) {
        this.listener.onCameraChange(position);
    }
}
