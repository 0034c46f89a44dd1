package app.maps.wrap;

import app.maps.bridge.CameraUpdateFactoryDelegate;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * initialize must run first, or getFactory throws "CameraUpdateFactory is not initialized".
 */
public abstract class CameraUpdateFactory {
    private static CameraUpdateFactoryDelegate factory;

    /**
     * Returns a {@link CameraUpdate} for the given {@link LatLng}.
     *
     * @return {@link CameraUpdate}.
     *
     * @param latLng latitude and longitude to target.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        Preconditions.checkNotNull(latLng, "latLng must not be null");

        try {
            return new CameraUpdate(getFactory().newLatLng(latLng));
        } catch (RemoteException e) {
            // Rethrows the checked RemoteException unchecked, so callers need no throws clause.
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns a {@link CameraUpdate} for the given latitude/longitude bounds and padding.
     *
     * @param bounds The region that should fit on-screen.
     * @param padding Padding from the edges of the view.
     *
     * @return {@link CameraUpdate}.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        Preconditions.checkNotNull(bounds, "bounds must not be null");

        try {
            // Padding is passed through unchecked.
            return new CameraUpdate(getFactory().newLatLngBounds(bounds, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static void initialize(CameraUpdateFactoryDelegate factoryDelegate) {
        // Replaces any earlier delegate, and a null argument is rejected.
        factory = Preconditions.checkNotNull(factoryDelegate);
    }

    private static CameraUpdateFactoryDelegate getFactory() {
        // Throws NullPointerException when initialize has not set the factory.
        return Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
    }
}
