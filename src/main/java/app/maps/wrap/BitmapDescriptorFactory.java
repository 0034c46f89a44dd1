/*
 * A static holder for one delegate. initialize stores it only after Preconditions.checkNotNull,
 * which throws on null, so the field is either unset or non-null.
 */
package app.maps.wrap;

import app.maps.delegate.BitmapDescriptorFactoryDelegate;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Holds the renderer's bitmap descriptor factory, set by MapsInitializer.
 */
public final class BitmapDescriptorFactory {
    private static BitmapDescriptorFactoryDelegate factory;

    private BitmapDescriptorFactory() {
    }

    public static void initialize(BitmapDescriptorFactoryDelegate factoryDelegate) {
        // Replaces any earlier delegate, as CameraUpdateFactory.initialize does.
        factory = Preconditions.checkNotNull(factoryDelegate);
    }
}
