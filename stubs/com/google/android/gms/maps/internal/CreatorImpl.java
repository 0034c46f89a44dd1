package com.google.android.gms.maps.internal;

import android.os.Parcel;

/**
 * Stand-in for Google's map renderer: the creator that the app's MapCreatorLoader loads by this
 * name from the Google Play services package (ICreator). The real renderer draws map tiles inside
 * Play services and can't run here; this one answers the app's proxies in app.maps and hands back
 * a plain view that shows what was added (StandInMapView). It exists only where a package
 * com.google.android.gms is installed, e.g. one a test installs through the package manager.
 */
public class CreatorImpl extends RendererBinder {
    public CreatorImpl() {
        super("com.google.android.gms.maps.internal.ICreator");
    }

    @Override
    boolean answer(int code, Parcel data, Parcel reply) {
        switch (code) {
            case 2: // newMapFragmentDelegate(IObjectWrapper activity)
                reply.writeNoException();
                reply.writeStrongBinder(new MapFragmentImpl());
                return true;
            case 4: // newCameraUpdateFactoryDelegate()
                reply.writeNoException();
                reply.writeStrongBinder(new CameraUpdateFactoryImpl());
                return true;
            case 5: // newBitmapDescriptorFactoryDelegate()
                reply.writeNoException();
                reply.writeStrongBinder(new BitmapDescriptorFactoryImpl());
                return true;
            // The real renderer initialises itself with the resources and version; this stub reads
            // neither argument.
            case 6: // initV2(IObjectWrapper resources, int version)
                // The stand-in draws with the app's context and needs neither.
                reply.writeNoException();
                return true;
            // Other creator calls, such as newMapViewDelegate, are refused here, whereas the real
            // creator answers them.
            default:
                return false;
        }
    }
}
