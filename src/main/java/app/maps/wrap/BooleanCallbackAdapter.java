package app.maps.wrap;

import P0.l_2;

import S0.g_2;

import T0.e_2;

/**
 * Wraps each l_2 in a new e_2 and returns the listener's boolean unchanged.
 */
final class BooleanCallbackAdapter extends g_2 {
    final GoogleMap.OnMarkerClickListener callback;

    BooleanCallbackAdapter(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.callback = listener;
    }

    @Override
    public final boolean j(l_2 marker) {
        return this.callback.onMarkerClick(new e_2(marker));
    }
}
