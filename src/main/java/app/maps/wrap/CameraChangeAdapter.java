package app.maps.wrap;

import S0.r_2;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Passes each CameraPosition from X straight to the listener.
 */
final class CameraChangeAdapter extends r_2 {
    final GoogleMap.OnCameraChangeListener listener;

    CameraChangeAdapter(GoogleMap map, GoogleMap.OnCameraChangeListener callback) {
        this.listener = callback;
    }

    @Override
    public final void X(CameraPosition position) {
        this.listener.onCameraChange(position);
    }
}
