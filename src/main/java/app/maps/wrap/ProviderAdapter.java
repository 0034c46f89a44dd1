package app.maps.wrap;

import P0.l_2;

import S0.o_2;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import T0.e_2;

/**
 * Wraps each l_2 in a new e_2 and returns the listener's view inside an ObjectWrapper.
 */
final class ProviderAdapter extends o_2 {
    final GoogleMap.InfoWindowAdapter callback;

    ProviderAdapter(GoogleMap map, GoogleMap.InfoWindowAdapter listener) {
        this.callback = listener;
    }

    @Override
    public final IObjectWrapper j(l_2 marker) {
        // j supplies the whole info window.
        return ObjectWrapper.wrap(this.callback.getInfoWindow(new e_2(marker)));
    }

    @Override
    public final IObjectWrapper j0(l_2 marker) {
        // j0 supplies only the window contents.
        return ObjectWrapper.wrap(this.callback.getInfoContents(new e_2(marker)));
    }
}
