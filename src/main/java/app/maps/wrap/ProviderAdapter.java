package app.maps.wrap;

import app.maps.delegate.MarkerDelegate;

import app.maps.bridge.InfoWindowAdapterStub;

import app.maps.wrapper.ObjectWrapper;

/**
 * Wraps each MarkerDelegate in a new Marker and returns the listener's view in an ObjectWrapper.
 */
final class ProviderAdapter extends InfoWindowAdapterStub {
    final GoogleMap.InfoWindowAdapter callback;

    ProviderAdapter(GoogleMap map, GoogleMap.InfoWindowAdapter listener) {
        this.callback = listener;
    }

    @Override
    public final ObjectWrapper getInfoWindow(MarkerDelegate marker) {
        // getInfoWindow supplies the whole info window.
        return ObjectWrapper.wrap(this.callback.getInfoWindow(new Marker(marker)));
    }

    @Override
    public final ObjectWrapper getInfoContents(MarkerDelegate marker) {
        // getInfoContents supplies only the window contents.
        return ObjectWrapper.wrap(this.callback.getInfoContents(new Marker(marker)));
    }
}
