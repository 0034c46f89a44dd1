package app.maps.wrap;

import app.maps.delegate.MarkerDelegate;

import app.maps.bridge.OnMarkerClickListenerStub;

/**
 * Wraps each MarkerDelegate in a new Marker and returns the listener's boolean unchanged.
 */
final class BooleanCallbackAdapter extends OnMarkerClickListenerStub {
    final GoogleMap.OnMarkerClickListener callback;

    BooleanCallbackAdapter(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.callback = listener;
    }

    @Override
    public final boolean onMarkerClick(MarkerDelegate marker) {
        return this.callback.onMarkerClick(new Marker(marker));
    }
}
