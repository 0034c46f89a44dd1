/*
 * Loads the map factory delegate once and hands its camera-update and bitmap-descriptor factories
 * to their static wrappers, which CameraUpdateFactory needs before it can build updates.
 * Synchronization makes concurrent first calls load only once.
 */
package app.maps.wrap;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.bridge.MapCreatorLoader;
import app.maps.bridge.MapFactoryDelegate;

import android.content.Context;
import android.os.RemoteException;

/**
 * Entry point to initialize the maps factories.
 */
public abstract class MapsInitializer {
    private static boolean initialized = false;

    /**
     * Initializes the factories once; returns 0 on success or the Play Services error code.
     */
    public static synchronized int initialize(Context context) {
        Preconditions.checkNotNull(context, "Context is null");
        if (!initialized) {
            MapFactoryDelegate mapFactoryDelegate;
            try {
                mapFactoryDelegate = MapCreatorLoader.load(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                // initialized stays false here, so a later call retries the load.
                return e.errorCode;
            }

            try {
                CameraUpdateFactory.initialize(mapFactoryDelegate.getCameraUpdateFactory());
                BitmapDescriptorFactory.initialize(mapFactoryDelegate.getBitmapDescriptorFactory());
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            // Set only after both factories are installed; a RemoteException leaves it false, so
            // the next call retries, even though CameraUpdateFactory may already hold its
            // delegate.
            initialized = true;
            return 0;
        } else {
            return 0;
        }
    }
}
